/* Night mode off: the page gets its own colours back. */
(function () {
    var style = document.getElementById('mx_night_mode');
    if (style) {
        style.parentNode.removeChild(style);
    }
})();
