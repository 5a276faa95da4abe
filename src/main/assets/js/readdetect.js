/*
 * Read detection: when the page has an article, its HTML and the address of the next page ('' for
 * none) go to the "readdetect" object (JsObjReadDetect.notifyReadModeSuccess), which lights the
 * address bar's read mode button.
 */
(function () {
    if (!window.readdetect || !window.mxRead) {
        return;
    }
    var main = window.mxRead.findMain();
    if (main) {
        window.readdetect.notifyReadModeSuccess(main.innerHTML, window.mxRead.findNext());
    }
})();
