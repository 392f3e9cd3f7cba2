// Undoes query.js.
(function () {
  var style = document.getElementById('xmnt_nightmode');
  if (style) style.parentNode.removeChild(style);
})();
