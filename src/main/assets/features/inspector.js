(function () {
  var found = [];
  var media = document.querySelectorAll('video, audio');
  for (var i = 0; i < media.length; i++) {
    var element = media[i];
    var src = element.currentSrc || element.src;
    if (!src) {
      var source = element.querySelector('source');
      if (source) src = source.src;
    }
    if (src && src.indexOf('blob:') != 0) found.push(element.tagName.toLowerCase() + ' ' + src);
  }
  return found.join('\n');
})();
