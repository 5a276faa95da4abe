/*
 * Splits a URL string into scheme, user info, host, port and path with one regular expression,
 * then fills in defaults. The scheme defaults to http, or to https when port 443 is given; the
 * port defaults to 443 for https and 80 otherwise; the path defaults to "/". toString rebuilds the
 * URL and leaves out a port that is the scheme's default.
 */
package com.mx.garralia.webutil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlParts
{

    static Pattern urlPattern;
    public String host;
    public int port;
    public String scheme;
    public String userInfo;
    public String path;

    public UrlParts(String s)
    {
        String s1;
        if(s == null)
            throw new NullPointerException();
        scheme = "";
        host = "";
        port = -1;
        path = "/";
        userInfo = "";
        // Every part of the pattern is optional, so a match can leave groups null, and those parts
        // keep the defaults set above.
        Matcher matcher = urlPattern.matcher(s);
        if(matcher.matches())
        {
            s1 = matcher.group(1);
            if(s1 != null)
                scheme = s1.toLowerCase(Locale.getDefault());
            s1 = matcher.group(2);
            if(s1 != null)
                userInfo = s1;
            s1 = matcher.group(3);
            if(s1 != null)
                host = s1;
            s1 = matcher.group(4);
            try
            {
                if(s1 != null && s1.length() > 0)
                    port = Integer.parseInt(s1);
            }
            catch(NumberFormatException numberformatexception)
            {
                numberformatexception.printStackTrace();
            }
            s1 = matcher.group(5);
            // Group 5 runs up to any '#', so the query stays in the path: "a.b?q=1" gives host
            // "a.b" and path "/?q=1".
            if(s1 != null && s1.length() > 0)
                if(s1.charAt(0) == '/')
                    path = s1;
                else
                    path = (new StringBuilder()).append("/").append(s1).toString();
        }
        if(port == 443 && scheme.equals(""))
            scheme = "https";
        else
        if(port == -1)
            if(scheme.equals("https"))
                port = 443;
            else
                port = 80;
        if(scheme.equals(""))
            scheme = "http";
    }

    public final String toString()
    {
        String s = "";
        String s1;
        // A port is written only when it differs from the default for http or https; for other
        // schemes, such as file, it is never written.
        if(port != 443 && scheme.equals("https") || port != 80 && scheme.equals("http"))
            s = (new StringBuilder()).append(":").append(Integer.toString(port)).toString();
        if(userInfo.length() > 0)
            s1 = (new StringBuilder()).append(userInfo).append("@").toString();
        else
            s1 = "";
        return (new StringBuilder()).append(scheme).append("://").append(s1).append(host).append(s).append(path).toString();
    }

    static 
    {
        urlPattern = Pattern.compile("(?:(http|https|file)\\:\\/\\/)?(?:([-A-Za-z0-9$_.+!*'(),;?&=]+(?:\\:[-A-Za-z0-9$_.+!*'(),;?&=]+)?)@)?([-a-zA-Z0-9\240-\ud7ff\uf900-\ufdcf\ufdf0-\uffef%_]+(?:\\.[-a-zA-Z0-9\240-\ud7ff\uf900-\ufdcf\ufdf0-\uffef%_]+)*|\\[[0-9a-fA-F:\\.]+\\])?(?:\\:([0-9]*))?(\\/?[^#]*)?.*", 2);
    }
}
