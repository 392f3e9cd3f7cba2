// Reading-mode core: the text of the main article of the page (the element with the most
// paragraph text), or the whole body.
function xmntCoreText() {
  var best = document.body, bestLength = 0;
  var blocks = document.querySelectorAll('article, main, section, div');
  for (var i = 0; i < blocks.length; i++) {
    var length = 0, ps = blocks[i].querySelectorAll('p');
    for (var j = 0; j < ps.length; j++) length += ps[j].innerText.length;
    if (length > bestLength) { best = blocks[i]; bestLength = length; }
  }
  return best;
}
