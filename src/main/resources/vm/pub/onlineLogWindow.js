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
			var finished = false;
			rows.slice(shown).forEach(function(row) {
				if (row.FINISH_FLAG == 'Y') finished = true;
				onlineLog('[server] ' + (row.FINISH_FLAG == 'Y' ? 'finished' : row.LOG_LEVEL + ' ' + row.LOG_MSG));
			});
			shown = rows.length;
			if (!finished && !last) setTimeout(poll, 500);
		});
	})();
}
