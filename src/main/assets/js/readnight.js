/*
 * Read mode's night colours (ReadModeDisplayClient runs it as read_mode.html starts loading):
 * the page's changeColorMode(0) puts the class "night" on the body, which these rules colour.
 */
(function () {
    if (document.getElementById('mx_read_night')) {
        return;
    }
    var style = document.createElement('style');
    style.id = 'mx_read_night';
    style.innerHTML = 'body.night { background: #333333; color: #aaaaaa; }'
        + ' body.night a { color: #6f9fd8; }'
        + ' body.night img { opacity: 0.7; }';
    (document.head || document.documentElement).appendChild(style);
})();
