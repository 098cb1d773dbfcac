// file report: catalogue tree, file list with versions, authority
var ssId = $!{encodeJson(ssId)}, userId = $!{encodeJson(userId)}, hidden = $!{encodeJson(hidden)};
var frSel = null, frStart = 0, frLimit = 10;
function frQuery(o) { o.ssId = ssId; return new URLSearchParams(o).toString(); }
function frUrl(page, code, o) { o = o || {}; o.f = ssId + '.' + code; return page + '?' + frQuery(o); }
function frGet(page, code, o) { return fetch(frUrl(page, code, o), { credentials: 'same-origin' }); }
function frPost(page, code, o) { o.f = ssId + '.' + code; return fetch(page, { method: 'POST', credentials: 'same-origin', body: new URLSearchParams(frQuery(o)) }); }
function frMsg(t) { document.getElementById('fr-msg').textContent = t; }
function frCell(tr, v) { var td = tr.insertCell(); td.textContent = v == null ? '' : v; return td; }
function frBtn(td, label, fn) { var b = document.createElement('button'); b.textContent = label; b.onclick = fn; td.appendChild(b); }
function frFile(r) { return { fileKey: r.fileKey, catalogueKey: r.catalogueKey }; }

function frTree(ul, nodes) {
	(nodes || []).forEach(function(n) {
		var li = document.createElement('li'), a = document.createElement('a');
		a.href = 'javascript:void(0)';
		a.textContent = n.text + ' ' + n.other2;
		a.onclick = function() { frSel = n; document.getElementById('fr-sel').textContent = n.other2; frStart = 0; loadFiles(); loadAuthority(); };
		li.appendChild(a);
		if (n.children) { var sub = document.createElement('ul'); li.appendChild(sub); frTree(sub, n.children); }
		ul.appendChild(li);
	});
}
function loadTree() {
	frGet('getCatalogueStore.ajax', 'T0101').then(function(r) { return r.json(); }).then(function(d) {
		var ul = document.getElementById('fr-tree');
		ul.innerHTML = '';
		frTree(ul, Array.isArray(d) ? d : d.children);
	});
}

function loadFiles() {
	if (!frSel) return;
	var o = { start: frStart, limit: frLimit };
	o['f.c.SS_ID:eq'] = ssId;
	o['f.c.CATALOGUE_KEY:eq'] = frSel.other2;
	frGet('getFileStore.ajax', 'T0102', o).then(function(r) { return r.json(); }).then(function(d) {
		var tb = document.getElementById('fr-files').tBodies[0];
		tb.innerHTML = '';
		d.datas.forEach(function(r) {
			var tr = tb.insertRow(), c = tr.insertCell(), cb = document.createElement('input');
			cb.type = 'checkbox'; cb.value = JSON.stringify({ ssId: ssId, fileKey: r.fileKey, catalogueKey: r.catalogueKey });
			c.appendChild(cb);
			[r.fileName, r.fileDesc, r.fileType, r.fileSize, r.versions, r.uploadingUser, r.uploadingDate].forEach(function(v) { frCell(tr, v); });
			var td = tr.insertCell(), a = document.createElement('a');
			a.href = frUrl('downloadFile.ajax', 'T0115', frFile(r)); a.textContent = 'download '; td.appendChild(a);
			frBtn(td, 'preview', function() { frPreview(r, null); });
			frBtn(td, 'versions', function() { loadHistory(r); });
			frBtn(td, 'new version', function() { document.getElementById('fr-fileKey').value = r.fileKey; });
			frBtn(td, 'delete', function() {
				frGet('deleteFile.ajax', 'T0105', frFile(r)).then(function(x) { return x.text(); }).then(function(t) { frMsg(t); loadFiles(); });
			});
		});
		document.getElementById('fr-page').textContent = (frStart + 1) + '-' + (frStart + d.datas.length) + ' of ' + d.total;
	});
}
function frPage(step) { frStart = Math.max(0, frStart + step * frLimit); loadFiles(); }
function frDeleteBatch() {
	var list = [];
	document.querySelectorAll('table[id=fr-files] input:checked').forEach(function(cb) { list.push(JSON.parse(cb.value)); });
	fetch(frUrl('deleteFileBatch.ajax', 'T0106'), { method: 'POST', credentials: 'same-origin', headers: { 'Content-Type': 'application/json' }, body: JSON.stringify(list) })
		.then(function(r) { return r.text(); }).then(function(t) { frMsg(t); loadFiles(); });
}

// versions: null shows the current version of the file
function frPreview(r, versions) {
	var box = document.getElementById('fr-preview'), o = frFile(r);
	box.innerHTML = '';
	if (r.fileType != null && r.fileType.toLowerCase() == 'txt') {
		o.version = versions || r.versions;
		frGet('previewTxt.ajax', 'T0109', o).then(function(x) { return x.text(); }).then(function(t) {
			var pre = document.createElement('pre'); pre.textContent = t; box.appendChild(pre);
		});
	} else {
		var img = document.createElement('img');
		if (versions) { o.versions = versions; img.src = frUrl('previewOnlinePic.ajax', 'T0108', o); }
		else img.src = frUrl('previewPic.ajax', 'T0107', o);
		box.appendChild(img);
	}
}
function loadHistory(f) {
	frGet('getHistoryFile.ajax', 'T0112', { start: 0, limit: 100, SS_ID: ssId, CATALOGUE_KEY: f.catalogueKey, FILE_KEY: f.fileKey })
		.then(function(r) { return r.json(); }).then(function(d) {
		var tb = document.getElementById('fr-hist').tBodies[0];
		tb.innerHTML = '';
		d.datas.forEach(function(b) {
			var tr = tb.insertRow();
			[b.versions, b.createDate, b.createUser, b.operation, b.fileType].forEach(function(v) { frCell(tr, v); });
			var td = tr.insertCell();
			frBtn(td, 'preview', function() { frPreview(b, b.versions); });
			// only history versions, older than the file's current one, may be deleted
			if (Number(b.versions) < Number(f.versions)) frBtn(td, 'delete version', function() {
				var o = frFile(b); o.versions = b.versions; o.createDate = b.createDate;
				frGet('deleteFileBlob.ajax', 'T0116', o).then(function(x) { return x.text(); }).then(function(t) { frMsg('deleted: ' + t); loadHistory(f); loadFiles(); });
			});
		});
	});
}
function frUpload() {
	if (!frSel) { frMsg('choose a catalogue first'); return; }
	var fd = new FormData(document.getElementById('fr-upload'));
	fd.append('catalogueKey', frSel.other2);
	fetch(frUrl('uploadFile.do', 'T0114'), { method: 'POST', credentials: 'same-origin', body: fd })
		.then(function(r) { return r.text(); }).then(function(t) { frMsg('upload: ' + t); document.getElementById('fr-fileKey').value = ''; loadFiles(); });
}

function loadAuthority() {
	frGet('getFileAuthority.ajax', 'T0111', { catalogueKey: frSel.other2 }).then(function(r) { return r.json(); }).then(function(d) {
		var tb = document.getElementById('fr-auth').tBodies[0];
		tb.innerHTML = '';
		d.datas.forEach(function(a) {
			var tr = tb.insertRow();
			[a.userId, a.certigier, a.uploadingAuthority, a.downloadAuthority].forEach(function(v) { frCell(tr, v); });
			frBtn(tr.insertCell(), 'delete', function() {
				frGet('deleteFileAuthority.ajax', 'T0113', { userId: a.userId, certigier: a.certigier, catalogueKey: a.catalogueKey })
					.then(function(x) { return x.text(); }).then(function(t) { frMsg('deleted: ' + t); loadAuthority(); });
			});
		});
	});
}
function frAddAuthority() {
	if (!frSel) { frMsg('choose a catalogue first'); return; }
	frGet('addFileAuthority.ajax', 'T0110', { userId: document.getElementById('fr-authUser').value, catalogueKey: frSel.other2,
		parentId: frSel.other1 || '', fileAuthority: document.getElementById('fr-authDown').checked, catalogueAuthority: document.getElementById('fr-authUp').checked })
		.then(function(r) { return r.text(); }).then(function(t) { frMsg(t == '1' ? 'granted' : 'already granted'); loadAuthority(); });
}

$!{addCatalogueWin}

document.addEventListener('DOMContentLoaded', function() {
	var tools = hidden ? ' style="display:none"' : '';
	document.body.insertAdjacentHTML('beforeend', '<h2>File report</h2><p>Subsystem ' + ssId + ', user ' + userId + '</p>'
		+ '<p id="fr-msg"></p><h3>Catalogues</h3><ul id="fr-tree"></ul><p>Selected catalogue: <b id="fr-sel">none</b></p>'
		+ '<div id="fr-cat"' + tools + '></div>'
		+ '<h3>Files</h3><table id="fr-files" border="1"><thead><tr><th></th><th>Name</th><th>Description</th><th>Type</th><th>Size</th>'
		+ '<th>Version</th><th>Uploaded by</th><th>Uploaded at</th><th></th></tr></thead><tbody></tbody></table>'
		+ '<button onclick="frPage(-1)">previous</button> <span id="fr-page"></span> <button onclick="frPage(1)">next</button> '
		+ '<button onclick="frDeleteBatch()"' + tools + '>delete checked</button>'
		+ '<form id="fr-upload"' + tools + ' onsubmit="frUpload();return false"><p>Upload: <input type="file" name="upload_file"> '
		+ 'description <input name="fileDesc"> new version of file key <input name="fileKey" id="fr-fileKey" size="36"> <button>upload</button></p></form>'
		+ '<h3>Versions</h3><table id="fr-hist" border="1"><thead><tr><th>Version</th><th>Created at</th><th>Created by</th><th>Operation</th>'
		+ '<th>Type</th><th></th></tr></thead><tbody></tbody></table><div id="fr-preview"></div>'
		+ '<div' + tools + '><h3>Authority of the selected catalogue</h3><table id="fr-auth" border="1"><thead><tr><th>User</th><th>Granted by</th>'
		+ '<th>Upload</th><th>Download</th><th></th></tr></thead><tbody></tbody></table>'
		+ '<p>User id <input id="fr-authUser"> upload <input type="checkbox" id="fr-authUp"> download <input type="checkbox" id="fr-authDown"> '
		+ '<button onclick="frAddAuthority()">grant</button></p></div>');
	addCatalogueWin(document.getElementById('fr-cat'));
	loadTree();
});
