// partner systems: list, add/update, delete, keys (download, import certificate, verify a sign)
var ssId = $!{encodeJson(ssId)};
var fields = $!{partnerSysConfigFields};
var base = '?f=' + encodeURIComponent(ssId + '.partner0001') + '&ssId=' + encodeURIComponent(ssId);
// key of jes.utils.third.JavaScript3DESUtil, which decrypts keyPassword
var DES3_KEY = '__JES_DES_ENCRYPT_KEY1__';
function el(tag, text, parent) {
	var e = document.createElement(tag);
	if (text != null) e.textContent = text;
	if (parent) parent.appendChild(e);
	return e;
}
function form(title, names, parent) {
	el('h3', title, parent);
	var f = el('form', null, parent);
	names.forEach(function(n) {
		var input = el('input', null, el('label', n + ' ', f));
		input.name = n;
		if (n == 'file' || /assword/.test(n)) input.type = n == 'file' ? 'file' : 'password';
		el('br', null, f);
	});
	return f;
}
function post(url, f, extra) {
	var data = new URLSearchParams(new FormData(f));
	for (var k in extra) data.set(k, extra[k]);
	return fetch(url + base, {method: 'POST', body: data});
}
function show(res) { msg.textContent = res.msg || (res.success ? 'done' : 'failed'); load(); }
function json(r) { return r.json(); }
var body = document.body;
el('h2', 'Partner systems (' + ssId + ')', body);
var start = 0, limit = 20;
var prevBtn = el('button', '<', body), nextBtn = el('button', '>', body), pageInfo = el('span', null, body);
prevBtn.onclick = function() { start = Math.max(0, start - limit); load(); };
nextBtn.onclick = function() { start += limit; load(); };
var table = el('table', null, body);
table.border = 1;
var msg = el('p', null, body);

var cfg = form('Add / update (click a row to edit it)', fields, body);
var method = el('select', null, cfg);
method.name = 'method';
el('option', 'add', method);
el('option', 'update', method);
el('button', 'Save', cfg).onclick = function(ev) {
	ev.preventDefault();
	post('addOrUpdatePartnerSysConfig.ajax', cfg).then(json).then(show);
};
el('button', 'Delete', cfg).onclick = function(ev) {
	ev.preventDefault();
	post('deletePartnerSysConfigByPk.ajax', cfg).then(json).then(show);
};

var keys = form('Download keys (keystore of the partner)', ['sysId', 'keyPassword', 'commonName', 'organizationalUnit',
	'organization', 'city', 'state', 'country'], body);
el('button', 'Download', keys).onclick = function(ev) {
	ev.preventDefault();
	post('downloadSecretKeys.ajax', keys, {keyPassword: des3(keys.keyPassword.value, DES3_KEY)}).then(function(r) {
		return r.blob();
	}).then(function(b) {
		var a = el('a', null, body);
		a.href = URL.createObjectURL(b);
		a.download = keys.sysId.value + '_secret_key.zip';
		a.click();
		body.removeChild(a);
	});
};
var imp = form('Import the partner certificate', ['sysId', 'file'], body);
el('button', 'Import', imp).onclick = function(ev) {
	ev.preventDefault();
	fetch('importPartnerPubKey.ajax' + base, {method: 'POST', body: new FormData(imp)}).then(json).then(show);
};
var ver = form('Verify a sign (password: the keystore password)', ['sysId', 'token', 'sign', 'password'], body);
el('button', 'Verify', ver).onclick = function(ev) {
	ev.preventDefault();
	post('keystoreVerify.ajax', ver).then(json).then(show);
};

function load() {
	fetch('getPartnerSysConfig.ajax' + base + '&start=' + start + '&limit=' + limit).then(json).then(function(res) {
		pageInfo.textContent = ' ' + (res.count ? start + 1 : 0) + '-' + (start + res.data.length) + ' of ' + res.count;
		prevBtn.disabled = start == 0;
		nextBtn.disabled = start + limit >= res.count;
		table.innerHTML = '';
		var head = el('tr', null, table);
		fields.forEach(function(f) { el('th', f, head); });
		res.data.forEach(function(row) {
			var tr = el('tr', null, table);
			fields.forEach(function(f) { el('td', row[f], tr); });
			tr.onclick = function() {
				fields.forEach(function(f) { cfg[f].value = row[f] || ''; });
				[keys, imp, ver].forEach(function(f) { f.sysId.value = row.sysId; });
				method.value = 'update';
			};
		});
	});
}
load();

// 3DES (DESede/ECB/PKCS5Padding) of the UTF-8 text with a 24-byte key, Base64 output
function des3(text, key) {
	var T = function(s) { return s.split(',').map(Number); }, IP = [], FP = [], E = [], i, j, out = '',
		PC1 = T('57,49,41,33,25,17,9,1,58,50,42,34,26,18,10,2,59,51,43,35,27,19,11,3,60,52,44,36,63,55,47,39,31,23,15,7,62,54,46,38,30,22,14,6,61,53,45,37,29,21,13,5,28,20,12,4'),
		PC2 = T('14,17,11,24,1,5,3,28,15,6,21,10,23,19,12,4,26,8,16,7,27,20,13,2,41,52,31,37,47,55,30,40,51,45,33,48,44,49,39,56,34,53,46,42,50,36,29,32'),
		P = T('16,7,20,21,29,12,28,17,1,15,23,26,5,18,31,10,2,8,24,14,32,27,3,9,19,13,30,6,22,11,4,25'),
		S = 'e4d12fb83a6c59070f74e2d1a6cb953841e8d62bfc973a50fc8249175b3ea06df18e6b34972dc05a3d47f28ec01a69b50e7ba4d158c6932fd8a13f42b67c05e9'
		+ 'a09e63f51dc7b428d709346a285ecbf1d6498f30b12c5ae71ad069874fe3b52c7de3069a1285bc4fd8b56f03472c1ae9a690cb7df13e52843f06a1d8945bc72e'
		+ '2c417ab6853fd0e9eb2c47d150fa3986421bad78f9c5630eb8c71e2d6f09a453c1af92680d34e75baf427c9561de0b389ef528c3704a1db6432c95fabe17608d'
		+ '4b2ef08d3c975a61d0b7491ae35c2f8614bdc37eaf6805926bd814a7950fe23cd2846fb1a93e50c71fd8a374c56b0e927b419ce206adf35821e74a8dfc90356b';
	for (i = 0; i < 64; i++) IP[i] = 8 * (7 - (i & 7)) + ((i >> 3) < 4 ? 2 * (i >> 3) + 2 : 2 * (i >> 3) - 7);
	IP.forEach(function(v, i) { FP[v - 1] = i + 1; });
	for (i = 0; i < 48; i++) E[i] = (4 * (i / 6 | 0) + i % 6 + 31) % 32 + 1;
	function bits(b) { var r = []; for (var i = 0; i < b.length * 8; i++) r.push(b[i >> 3] >> (7 - (i & 7)) & 1); return r; }
	function perm(a, t) { return t.map(function(i) { return a[i - 1]; }); }
	function subKeys(k) {
		var c = perm(bits(k), PC1), ks = [];
		[1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1].forEach(function(s) {
			for (; s--;) c = c.slice(1, 28).concat(c[0], c.slice(29), c[28]);
			ks.push(perm(c, PC2));
		});
		return ks;
	}
	function block(b, ks) {
		b = perm(b, IP);
		var L = b.slice(0, 32), R = b.slice(32);
		ks.forEach(function(k) {
			var x = perm(R, E).map(function(v, i) { return v ^ k[i]; }), f = [];
			for (var j = 0; j < 8; j++) {
				var o = 6 * j, v = parseInt(S[64 * j + (x[o] * 2 + x[o + 5]) * 16 + x[o + 1] * 8 + x[o + 2] * 4 + x[o + 3] * 2 + x[o + 4]], 16);
				for (var m = 3; m >= 0; m--) f.push(v >> m & 1);
			}
			f = perm(f, P).map(function(v, i) { return v ^ L[i]; });
			L = R;
			R = f;
		});
		return perm(R.concat(L), FP);
	}
	var kb = Array.from(new TextEncoder().encode(key)), d = Array.from(new TextEncoder().encode(text)), n = 8 - d.length % 8;
	for (i = 0; i < n; i++) d.push(n);
	var k1 = subKeys(kb.slice(0, 8)), k2 = subKeys(kb.slice(8, 16)).reverse(), k3 = subKeys(kb.slice(16, 24));
	for (i = 0; i < d.length; i += 8) {
		var b = block(block(block(bits(d.slice(i, i + 8)), k1), k2), k3);
		for (j = 0; j < 64; j += 8) out += String.fromCharCode(b.slice(j, j + 8).reduce(function(a, v) { return a * 2 + v; }, 0));
	}
	return btoa(out);
}
