// Reading mode: shows the page's main text as a plain article (#ntitle, #rmainc), which the
// reading toolbar resizes; IOPVxVReader() returns that text for read-aloud.
function IOPVxVReader() {
  var main = document.getElementById('rmainc');
  return (document.getElementById('ntitle') ? document.getElementById('ntitle').innerText + '\n' : '') +
      (main ? main.innerText : document.body.innerText);
}
(function () {
  if (document.getElementById('rmainc')) return;
  var best = document.body, bestLength = 0;
  var blocks = document.querySelectorAll('article, main, section, div');
  for (var i = 0; i < blocks.length; i++) {
    var length = 0, ps = blocks[i].querySelectorAll('p');
    for (var j = 0; j < ps.length; j++) length += ps[j].innerText.length;
    if (length > bestLength) { best = blocks[i]; bestLength = length; }
  }
  var text = best.innerHTML;
  var title = document.title;
  document.body.innerHTML = '';
  document.body.style.cssText = 'margin:0;padding:16px;max-width:720px;margin:auto;font-family:serif;line-height:1.6';
  var h = document.createElement('h1');
  h.id = 'ntitle';
  h.style.fontSize = '19px';
  h.innerText = title;
  var div = document.createElement('div');
  div.id = 'rmainc';
  div.style.fontSize = '16px';
  div.innerHTML = text;
  var scripts = div.querySelectorAll('script, style, iframe, nav, aside, form');
  for (var k = 0; k < scripts.length; k++) scripts[k].parentNode.removeChild(scripts[k]);
  document.body.appendChild(h);
  document.body.appendChild(div);
})();
