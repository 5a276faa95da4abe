/* Read detection on sites for phones: shorter texts count as an article. */
(function () {
    if (window.mxRead) {
        window.mxRead.api = 'mobile';
        window.mxRead.minLength = 300;
    }
})();
