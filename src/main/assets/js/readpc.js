/* Read detection on sites for computers. */
(function () {
    if (window.mxRead) {
        window.mxRead.api = 'pc';
        window.mxRead.minLength = 500;
    }
})();
