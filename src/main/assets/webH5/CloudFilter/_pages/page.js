// The cloud filter's pages (index, process, result). Each button is a link to the command the app
// runs (mtcommand://<command>?<parameters>); what the app hands back comes through MTJs and
// WebviewJsBridge: the page's data once it has loaded ('_init_'), the painting state and the
// processed picture ('_getResultImage_').
function showPicture(path) {
  var picture = document.getElementById('picture');
  picture.src = path.charAt(0) === '/' ? 'file://' + path : path;
  picture.style.display = 'block';
  document.getElementById('placeholder').style.display = 'none';
}

function showStatus(text) {
  document.getElementById('status').textContent = text;
}

var MTJs = {
  dispatchEvent: function (name, detail) {
    if (name === '_init_' && window.onPageData) {
      window.onPageData(JSON.parse(detail || '{}'));
    } else if (name === '_eventListeners_' && detail.name === 'painting') {
      showStatus(detail.data.type ? 'Processing…' : '');
    }
  }
};

var WebviewJsBridge = {
  dispatchEvent: function (name, args) {
    if (name === '_getResultImage_') {
      showPicture(args[0].img);
    }
  }
};
