// online log window: a plain area for the page's own status lines and the server's lines of a long request
function onlineLogWindow(box) {
	box.insertAdjacentHTML('beforeend', '<h3>Online log</h3><pre id="online-log" style="border:1px solid gray;min-height:3em"></pre>');
}
function onlineLog(msg) {
	document.getElementById('online-log').textContent += new Date().toLocaleTimeString() + ' ' + msg + '\n';
}
// shows the lines the server writes under threadId until its finish flag, or until request has ended and been read once more
function onlineLogFollow(threadId, request) {
	var shown = 0, ended = false;
	request.then(function() { ended = true; }, function() { ended = true; });
	(function poll() {
		var last = ended;
		fetch('getOnlineLog.ajax?threadId=' + encodeURIComponent(threadId), { credentials: 'same-origin' })
			.then(function(r) { return r.json(); }).then(function(rows) {
			rows.slice(shown).forEach(function(row) {
				onlineLog('[server] ' + (row.FINISH_FLAG == 'Y' ? 'finished' : row.LOG_LEVEL + ' ' + row.LOG_MSG));
			});
			shown = rows.length;
			// the finish flag is the last line of a thread id
			if (!last && !(shown && rows[shown - 1].FINISH_FLAG == 'Y')) setTimeout(poll, 500);
		});
	})();
}
