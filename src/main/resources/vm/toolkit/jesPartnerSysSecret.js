// secret test: pick a partner system, load its secret name and key, encrypt or decrypt a text
var ssId = $!{encodeJson(ssId)};
var systems = $!{encodeJson(partnerConfigData)};
var base = '?f=' + encodeURIComponent(ssId + '.partner0002') + '&ssId=' + encodeURIComponent(ssId);
function el(tag, text, parent) {
	var e = document.createElement(tag);
	if (text != null) e.textContent = text;
	if (parent) parent.appendChild(e);
	return e;
}
function json(r) { return r.json(); }
var body = document.body;
el('h2', 'Secret test (' + ssId + ')', body);
var form = el('form', null, body);
var sys = el('select', null, el('label', 'partner system ', form));
el('option', '', sys);
systems.forEach(function(s) { el('option', s.key + ' ' + s.value, sys).value = s.key; });
el('br', null, form);
var secretName = el('select', null, el('label', 'secretName ', form));
secretName.name = 'secretName';
['AES', 'DES', 'SM4'].forEach(function(n) { el('option', n, secretName); });
el('br', null, form);
var key = el('input', null, el('label', 'secretKey (blank: the default key) ', form));
key.name = 'secretKey';
el('br', null, form);
var text = el('textarea', null, form);
text.name = 'secretParams';
text.cols = 80;
text.rows = 4;
el('br', null, form);
var msg = el('p', null, body), result = el('textarea', null, body);
result.cols = 80;
result.rows = 4;
sys.onchange = function() {
	if (!sys.value) return;
	fetch('getPartnerSysConfigById.ajax' + base + '&sysId=' + encodeURIComponent(sys.value)).then(json).then(function(c) {
		if (c.secretName) secretName.value = c.secretName;
		key.value = c.secretKey;
	});
};
function run(flag) {
	return function(ev) {
		ev.preventDefault();
		var data = new URLSearchParams(new FormData(form));
		data.set('secretFlag', flag);
		fetch('getSecretTestResult.ajax' + base, {method: 'POST', body: data}).then(json).then(function(res) {
			msg.textContent = res.msg;
			result.value = res.success ? res.result.secretResult : '';
		});
	};
}
el('button', 'Encrypt', form).onclick = run('e');
el('button', 'Decrypt', form).onclick = run('d');
