// verify rule classify: list the rules with their classify values, filter, and set the values of the chosen rules
var ssId = $!{encodeJson(ssId)};
var templates = $!{listTemplateId};
var ruleTypes = $!{ruleType};
var classifys = $!{encodeJson(verifyClassifys)};
var classifySize = $!{verifyClassifySize};
var start = 0, limit = 20;
function el(tag, text, parent) {
	var e = document.createElement(tag);
	if (text != null) e.textContent = text;
	if (parent) parent.appendChild(e);
	return e;
}
function url(action, params) {
	var u = action + '?f=' + encodeURIComponent(ssId + '.vcc001') + '&ssId=' + encodeURIComponent(ssId);
	for (var k in params) [].concat(params[k]).forEach(function(v) { u += '&' + encodeURIComponent(k) + '=' + encodeURIComponent(v); });
	return u;
}
function getJson(action, params) {
	return fetch(url(action, params)).then(function(r) { return r.json(); });
}
function select(parent, list, keyName, valueName) {
	var s = el('select', null, parent);
	fill(s, list, keyName, valueName);
	return s;
}
function fill(s, list, keyName, valueName) {
	s.innerHTML = '';
	list.forEach(function(o) { el('option', o[valueName], s).value = o[keyName]; });
}

var body = document.body;
el('h2', 'Verify rule classify (' + ssId + ')', body);
el('p', classifySize + ' classify field(s)' + (classifySize ? '' : ': add them as dictionary ' + ssId + '_VERIFY_CLASSIFY'), body);
var filter = el('form', null, body);
el('label', 'Template ', filter);
var templateSel = select(filter, templates, 'TEMPLATE_ID', 'TEMPLATE_NAME');
el('label', ' Column ', filter);
var columnSel = el('select', null, filter);
templateSel.onchange = function() {
	getJson('listTemplateColumn.ajax', {templateId: templateSel.value}).then(function(list) { fill(columnSel, list, 'COLUMN_ID', 'COLUMN_NAME'); });
};
el('label', ' Rule ', filter);
var ruleSel = select(filter, ruleTypes, 'INFO_KEY', 'INFO_VALUE');
el('label', ' Classify ', filter);
var fieldSel = el('select', null, filter);
var valueSel = el('select', null, filter);
getJson('getDictListByKey.ajax', {dicKey: ssId + '_VERIFY_CLASSIFY'}).then(function(list) { fill(fieldSel, list, 'key', 'value'); });
fieldSel.onchange = function() {
	valueSel.innerHTML = '';
	if (fieldSel.value) getJson('getDictListByKey.ajax', {dicKey: ssId + '_VERIFY_CLS_' + fieldSel.value})
		.then(function(list) { fill(valueSel, list, 'key', 'value'); });
};
el('button', 'Search', filter).type = 'submit';
filter.onsubmit = function(e) { e.preventDefault(); start = 0; load(); };

var bar = el('div', null, body);
var prevBtn = el('button', '<', bar), nextBtn = el('button', '>', bar), info = el('span', null, bar);
prevBtn.onclick = function() { start = Math.max(0, start - limit); load(); };
nextBtn.onclick = function() { start += limit; load(); };
var table = el('table', null, body);
table.border = 1;
var cols = [['RULE_IMP_ID', 'Rule'], ['TEMPLATE_NAME', 'Template'], ['COL_NAME', 'Column'], ['RULE_NAME', 'Rule type'], ['RULE_DES', 'Description']]
	.concat(classifys.map(function(c) { return [c.key, c.value, JSON.parse(c.colStoreData)]; }));
function text(row, c) {
	var v = row[c[0]];
	(c[2] || []).forEach(function(o) { if (o.key == v) v = o.value; });
	return v;
}
var boxes = [];
function load() {
	getJson('verifyConfigClassifyList.ajax', {start: start, limit: limit, 'f.t.TEMPLATE_ID:eq': templateSel.value,
		'f.t.COL_ID:eq': columnSel.value, 'f.t.RULE_ID:eq': ruleSel.value, classifyField: fieldSel.value, classifyValue: valueSel.value})
		.then(function(res) {
		table.innerHTML = '';
		boxes = [];
		var head = el('tr', null, table);
		el('th', '', head);
		cols.forEach(function(c) { el('th', c[1], head); });
		res.collectionList.forEach(function(row) {
			var tr = el('tr', null, table);
			var box = el('input', null, el('td', null, tr));
			box.type = 'checkbox';
			box.value = row.RULE_IMP_ID;
			boxes.push(box);
			cols.forEach(function(c) { el('td', text(row, c), tr); });
		});
		info.textContent = ' ' + (res.count ? start + 1 : 0) + '-' + (start + res.collectionList.length) + ' of ' + res.count;
		prevBtn.disabled = start == 0;
		nextBtn.disabled = start + limit >= res.count;
	});
}

el('h3', 'Set the classify values of the checked rules', body);
var batch = el('form', null, body);
var batchSels = classifys.map(function(c) {
	el('label', ' ' + c.value + ' ', batch);
	var s = select(batch, [{key: '', value: ''}].concat(JSON.parse(c.colStoreData)), 'key', 'value');
	s.name = c.key;
	return s;
});
el('button', 'Save', batch).type = 'submit';
var msg = el('p', null, body);
batch.onsubmit = function(e) {
	e.preventDefault();
	var ids = boxes.filter(function(b) { return b.checked; }).map(function(b) { return b.value; });
	if (!ids.length || !batchSels.length) { msg.textContent = 'Check some rules first.'; return; }
	var p = {ruleImpIds: ids};
	batchSels.forEach(function(s) { p[s.name] = s.value; });
	getJson('batchUpdateVerifyConfigClassify.ajax', p).then(function(res) { msg.textContent = res.success; load(); });
};
load();
