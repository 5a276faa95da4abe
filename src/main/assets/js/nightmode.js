/* Night mode (MxWebChromeClient, when BrowserPreferences.nightMode is on): dark page colours. */
(function () {
    if (document.getElementById('mx_night_mode')) {
        return;
    }
    var style = document.createElement('style');
    style.id = 'mx_night_mode';
    style.innerHTML = '* { background-color: #1c1c1c !important; color: #999999 !important;'
        + ' border-color: #333333 !important; }'
        + ' a, a * { color: #6688aa !important; }'
        + ' img, video { opacity: 0.7; }';
    (document.head || document.documentElement).appendChild(style);
})();
