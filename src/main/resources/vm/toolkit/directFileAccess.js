// direct file access: folder tree, listing, search, single and batch download
$!{onlineLogWindow}
var ssId = $!{encodeJson(ssId)}, authType = $!{encodeJson(authType)}, maxSize = $!{encodeJson(maxSize)}, hiddenTree = $!{encodeJson(hiddenTree)};
function dfUrl(page, o) {
	var p = new URLSearchParams(o || {});
	p.set('f', ssId + '.0403'); p.set('ssId', ssId); p.set('authType', authType);
	return page + '?' + p.toString();
}
function dfJson(page, o) { return fetch(dfUrl(page, o), { credentials: 'same-origin' }).then(function(r) { return r.json(); }); }

function dfTree(ul, node) {
	dfJson('getDirectFileTree.ajax', { node: node }).then(function(d) {
		(Array.isArray(d) ? d : d.children || []).forEach(function(n) {
			var li = document.createElement('li'), a = document.createElement('a'), sub = null;
			a.href = 'javascript:void(0)';
			a.textContent = n.text + (n.leaf ? '' : ' +');
			a.onclick = function() {
				dfList('getDirectFileInfo.ajax', { filePath: n.id });
				if (!n.leaf && !sub) { sub = document.createElement('ul'); li.appendChild(sub); dfTree(sub, n.id); }
			};
			li.appendChild(a);
			ul.appendChild(li);
		});
	});
}
function dfList(page, o) {
	dfJson(page, o).then(function(list) {
		var tb = document.getElementById('df-files').tBodies[0];
		tb.innerHTML = '';
		list.forEach(function(f) {
			var tr = tb.insertRow(), cb = document.createElement('input');
			cb.type = 'checkbox'; cb.value = f.filePath;
			tr.insertCell().appendChild(cb);
			[f.fileName, f.fileSize, f.lastModified, f.fileType, f.filePath].forEach(function(v) { tr.insertCell().textContent = v; });
			var a = document.createElement('a');
			a.href = dfUrl('downloadSingleDirectFile.ajax', { filePath: f.filePath }); a.textContent = 'download';
			tr.insertCell().appendChild(a);
		});
		onlineLog(list.length + ' file(s) listed');
	});
}
function dfDownloadChecked() {
	var threadId = 'DF' + Date.now(), p = new URLSearchParams();
	document.querySelectorAll('table[id=df-files] input:checked').forEach(function(cb) { p.append('filePaths', cb.value); });
	p.set('downloadByFormThreadId', threadId);
	onlineLog('packing ' + p.getAll('filePaths').length + ' file(s) as fileZip' + threadId + '.zip ...');
	var zip = fetch(dfUrl('downloadMultiDirectFile.ajax'), { method: 'POST', credentials: 'same-origin', body: p }).then(function(r) {
		if (r.ok) return r.blob();
		onlineLog('nothing packed: the server answered ' + r.status + (p.has('filePaths') ? '' : ', none was chosen'));
	});
	onlineLogFollow(threadId, zip);
	zip.then(function(b) {
		if (!b) return;
		if (b.size == 0) { onlineLog('nothing packed: the files exceed the limit of ' + maxSize + ' MB'); return; }
		var a = document.createElement('a');
		a.href = URL.createObjectURL(b); a.download = 'fileZip' + threadId + '.zip';
		document.body.appendChild(a); a.click(); a.remove();
		onlineLog('zip of ' + b.size + ' bytes downloaded');
	});
}

document.addEventListener('DOMContentLoaded', function() {
	document.body.insertAdjacentHTML('beforeend', '<h2>Direct file access</h2><p>Subsystem ' + ssId + ', batch download limit ' + maxSize + ' MB</p>'
		+ '<div id="df-tree-box"><h3>Folders</h3><ul><li><a href="javascript:void(0)" onclick="dfList(\'getDirectFileInfo.ajax\', {filePath: \'\'})">[root]</a>'
		+ '<ul id="df-tree"></ul></li></ul></div>'
		+ '<form onsubmit="dfList(\'searchFileFromRootPath.ajax\', {fileName: this.elements.fileName.value});return false">Search file name <input name="fileName"> <button>search</button></form>'
		+ '<form onsubmit="dfList(\'getDirectFileInfo.ajax\', {filePath: this.elements.filePath.value});return false">Folder path <input name="filePath"> <button>list</button></form>'
		+ '<h3>Files</h3><table id="df-files" border="1"><thead><tr><th></th><th>Name</th><th>Size</th><th>Modified</th><th>Type</th><th>Path</th><th></th></tr></thead>'
		+ '<tbody></tbody></table><button onclick="dfDownloadChecked()">download checked as zip</button><div id="df-log"></div>');
	onlineLogWindow(document.getElementById('df-log'));
	if (hiddenTree == 'Y') document.getElementById('df-tree-box').style.display = 'none';
	else dfTree(document.getElementById('df-tree'), 'root');
	dfList('getDirectFileInfo.ajax', { filePath: '' });
});
