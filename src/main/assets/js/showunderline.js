/* Underline mode "display" (MxWebChromeClient): every link is underlined. */
(function () {
    var old = document.getElementById('mx_underline');
    if (old) {
        old.parentNode.removeChild(old);
    }
    var style = document.createElement('style');
    style.id = 'mx_underline';
    style.innerHTML = 'a, a * { text-decoration: underline !important; }';
    (document.head || document.documentElement).appendChild(style);
})();
