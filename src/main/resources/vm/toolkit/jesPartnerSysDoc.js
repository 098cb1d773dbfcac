// API doc: the interface tree, and the doc of the chosen interface
var ssId = $!{encodeJson(ssId)};
var base = '?f=' + encodeURIComponent(ssId + '.partner0003') + '&ssId=' + encodeURIComponent(ssId);
function el(tag, text, parent) {
	var e = document.createElement(tag);
	if (text != null) e.textContent = text;
	if (parent) parent.appendChild(e);
	return e;
}
function json(r) { return r.json(); }
var body = document.body;
el('h2', 'Partner API doc (' + ssId + ')', body);
var tree = el('ul', null, body);
var doc = el('iframe', null, body);
doc.style.width = '100%';
doc.style.height = '600px';
function show(id) {
	fetch('getPartnerSysDocHtml.ajax' + base + '&interfaceId=' + encodeURIComponent(id)).then(json).then(function(res) {
		doc.srcdoc = res.msg;
	});
}
function add(nodes, parent) {
	(nodes || []).forEach(function(n) {
		var li = el('li', null, parent);
		el('button', n.text + ' (' + n.id + ')', li).onclick = function() { show(n.id); };
		if (n.children) add(n.children, el('ul', null, li));
	});
}
fetch('getInterfaceList.ajax' + base).then(json).then(function(res) { add(res, tree); });
