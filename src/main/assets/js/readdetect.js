/*
 * Read detection: when the page has an article, its HTML and the detection used ("mobile" or
 * "pc") go to the "readdetect" object (JsObjReadDetect.notifyReadModeSuccess).
 */
(function () {
    if (!window.readdetect || !window.mxRead) {
        return;
    }
    var main = window.mxRead.findMain();
    if (main) {
        window.readdetect.notifyReadModeSuccess(main.innerHTML, window.mxRead.api);
    }
})();
