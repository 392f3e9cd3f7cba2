// Force zoom: let the user pinch-zoom pages whose viewport forbids it.
(function () {
  var metas = document.querySelectorAll('meta[name=viewport]');
  for (var i = 0; i < metas.length; i++) {
    metas[i].setAttribute('content', 'width=device-width, initial-scale=1.0, minimum-scale=0.25, maximum-scale=10.0, user-scalable=yes');
  }
  if (metas.length === 0 && document.head) {
    var meta = document.createElement('meta');
    meta.name = 'viewport';
    meta.content = 'width=device-width, initial-scale=1.0, minimum-scale=0.25, maximum-scale=10.0, user-scalable=yes';
    document.head.appendChild(meta);
  }
})();
