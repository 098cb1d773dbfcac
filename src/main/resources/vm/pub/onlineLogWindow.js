// online log window: a plain area the page writes its own status lines into
function onlineLogWindow(box) {
	box.insertAdjacentHTML('beforeend', '<h3>Online log</h3><pre id="online-log" style="border:1px solid gray;min-height:3em"></pre>');
}
function onlineLog(msg) {
	document.getElementById('online-log').textContent += new Date().toLocaleTimeString() + ' ' + msg + '\n';
}
