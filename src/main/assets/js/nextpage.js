/*
 * Next page (MxV8WebViewClient.onPageFinished): finds the link to the page after this one, a
 * rel="next" link or a link whose whole text says "next page", and hands its address to the
 * "nextpage" object (JsObjNextPage.notifyFoundNextPage).
 */
(function () {
    if (!window.nextpage) {
        return;
    }
    var found = null;
    var rel = document.querySelector('link[rel=next][href], a[rel=next][href]');
    if (rel) {
        found = rel.href;
    }
    var words = ['\u4e0b\u4e00\u9875', '\u4e0b\u9875', '\u540e\u4e00\u9875', 'next page', 'next', '\u00bb', '\u203a'];
    var links = document.getElementsByTagName('a');
    for (var w = 0; w < words.length && !found; w++) {
        for (var i = 0; i < links.length; i++) {
            var text = (links[i].textContent || '').replace(/\s+/g, ' ').replace(/^ | $/g, '').toLowerCase();
            var href = links[i].href;
            if (text == words[w] && href && href.indexOf('javascript:') != 0) {
                found = href;
                break;
            }
        }
    }
    if (found) {
        window.nextpage.notifyFoundNextPage(location.href, found);
    }
})();
