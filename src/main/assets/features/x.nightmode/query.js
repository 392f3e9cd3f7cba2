// Night mode by script (where the WebView has no native dark mode): dark page, light text.
(function () {
  if (document.getElementById('xmnt_nightmode')) return;
  var style = document.createElement('style');
  style.id = 'xmnt_nightmode';
  style.textContent = 'html, body { background: #000 !important; color: #ccc !important; }' +
      ' * { background-color: transparent !important; color: #ccc !important; border-color: #333 !important; }' +
      ' a, a * { color: #8ab4f8 !important; } img, video, canvas { filter: brightness(0.8); }';
  (document.head || document.documentElement).appendChild(style);
})();
