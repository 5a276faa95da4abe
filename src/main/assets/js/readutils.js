/*
 * Read detection, shared part (JsControl runs it before readmobile or readpc and readdetect):
 * finds the element that holds most of the page's paragraph text.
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
        }
    };
})();
