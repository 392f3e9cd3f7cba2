// Text zoom: the app replaces #VALUE with the factor (1.25 for 125 %, 1.0 to undo).
(function () {
  document.documentElement.style.webkitTextSizeAdjust = (#VALUE * 100) + '%';
})();
