/*
 * Read mode's next page (ReadModeNextPageClient, in the hidden web view after readutils and
 * readmobile or readpc): the article's HTML and the address of the page after it ('' for none) go
 * to the "readnext" object (JsObjReadNext.notifyReadModeSuccess); a page without an article
 * reports notifyReadModeFail.
 */
(function () {
    if (!window.readnext) {
        return;
    }
    var main = window.mxRead ? window.mxRead.findMain() : null;
    if (main) {
        window.readnext.notifyReadModeSuccess(main.innerHTML, window.mxRead.findNext());
    } else {
        window.readnext.notifyReadModeFail();
    }
})();
