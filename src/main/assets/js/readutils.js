/*
 * Read detection, shared part (JsControl runs it before readmobile or readpc and readdetect, and
 * ReadModeNextPageClient before them and readnext): finds the element that holds most of the
 * page's paragraph text, and the link to the next page.
 */
(function () {
    window.mxRead = {
        api: 'pc',
        minLength: 500,
        textOf: function (node) {
            var length = 0;
            var paragraphs = node.getElementsByTagName('p');
            for (var i = 0; i < paragraphs.length; i++) {
                length += (paragraphs[i].textContent || '').length;
            }
            return length;
        },
        findMain: function () {
            var best = null;
            var bestLength = 0;
            var nodes = document.querySelectorAll('article, section, div, td');
            for (var i = 0; i < nodes.length; i++) {
                var length = window.mxRead.textOf(nodes[i]);
                if (length > bestLength || (length == bestLength && best && best.contains(nodes[i]))) {
                    best = nodes[i];
                    bestLength = length;
                }
            }
            return bestLength >= window.mxRead.minLength ? best : null;
        },
        /* The address of the page after this one (a rel="next" link, or a link that says "next
           page"), or '' when there is none. */
        findNext: function () {
            var rel = document.querySelector('link[rel=next][href], a[rel=next][href]');
            if (rel) {
                return rel.href;
            }
            var words = ['\u4e0b\u4e00\u9875', '\u4e0b\u9875', 'next page', 'next'];
            var links = document.getElementsByTagName('a');
            for (var w = 0; w < words.length; w++) {
                for (var i = 0; i < links.length; i++) {
                    var text = (links[i].textContent || '').replace(/\s+/g, ' ').replace(/^ | $/g, '').toLowerCase();
                    var href = links[i].href;
                    if (text == words[w] && href && href.indexOf('javascript:') != 0) {
                        return href;
                    }
                }
            }
            return '';
        }
    };
})();
