// data quality analysis: verify results by classify, their graph data and the 12-period sequence, as tables
var ssId = $!{encodeJson(ssId)};
var reportSetList = $!{reportSetList};
var fields = $!{totalFileds};
var exportTemplates = $!{ex};
var columns = $!{colums};
var typePrefix = ssId + '_VERIFY_CLS_';
function el(tag, text, parent) {
	var e = document.createElement(tag);
	if (text != null) e.textContent = text;
	if (parent) parent.appendChild(e);
	return e;
}
function query(action, f, params) {
	var u = action + '?f=' + encodeURIComponent(ssId + f) + '&ssId=' + encodeURIComponent(ssId);
	for (var k in params) [].concat(params[k]).forEach(function(v) { u += '&' + k + '=' + encodeURIComponent(v); });
	return u;
}
function getJson(action, f, params) {
	return fetch(query(action, f, params)).then(function(r) { return r.json(); });
}
function fillTable(table, cols, rows, rowExtra) {
	table.innerHTML = '';
	var head = el('tr', null, table);
	cols.forEach(function(c) { el('th', c.title, head); });
	rows.forEach(function(row) {
		var tr = el('tr', null, table);
		cols.forEach(function(c) { el('td', row[c.field], tr); });
		if (rowExtra) rowExtra(row, el('td', null, tr));
	});
}
function newTable(title) {
	el('h3', title, document.body);
	var t = el('table', null, document.body);
	t.border = 1;
	return t;
}

var body = document.body;
el('h2', 'Data quality analysis (' + ssId + ')', body);
var form = el('form', null, body);
el('label', 'Report set ', form);
var setSel = el('select', null, form);
reportSetList.forEach(function(s) { el('option', s.REPORT_SET_NAME + ' [' + s.REPORT_SET_ID + ']', setSel).value = s.REPORT_SET_ID; });
el('label', ' Data date ', form);
var dateIn = el('input', null, form);
dateIn.type = 'date';
el('label', ' By bank ', form);
var splitSel = el('select', null, form);
el('option', 'No', splitSel).value = 'N';
el('option', 'Yes', splitSel).value = 'Y';
el('button', 'Query', form).type = 'submit';
var exportBar = el('div', null, body);
var treeBox = el('div', null, body);
var grid = newTable('Analysis');
var graph = newTable('Graph data (first classify field)');
var sequence = newTable('Sequence of 12 periods');

// member tree: a check box per classify field and per value
var tree = [];
getJson('getMemberTree.ajax', '.0406.getMemberTree', {}).then(function(roots) {
	tree = roots;
	var ul = el('ul', null, treeBox);
	roots.forEach(function(root) {
		var li = el('li', null, ul);
		root.box = el('input', null, li);
		root.box.type = 'checkbox';
		root.box.checked = root.checked;
		el('span', root.text, li);
		var sub = el('ul', null, li);
		(root.children || []).forEach(function(child) {
			var cli = el('li', null, sub);
			child.box = el('input', null, cli);
			child.box.type = 'checkbox';
			child.box.checked = child.checked;
			el('span', child.text, cli);
		});
	});
});

form.onsubmit = function(e) {
	e.preventDefault();
	var typeArr = [], treeMap = {};
	tree.filter(function(r) { return r.box.checked; }).forEach(function(root) {
		typeArr.push(root.id.substring(typePrefix.length));
		(root.children || []).forEach(function(c) { if (c.box.checked) treeMap[c.id] = c.other; });
	});
	var p = {reportSetId: setSel.value, dataDate: dateIn.value, splitFlag: splitSel.value};
	var cols = columns.filter(function(c) {
		return fields.indexOf(c.field) >= 0 && (c.field.indexOf('BANK_') != 0 || p.splitFlag == 'Y')
			&& (!c.classify || typeArr.indexOf(c.field) >= 0);
	});
	exportBar.innerHTML = '';
	exportTemplates.forEach(function(t) {
		var a = el('a', 'Export ' + t.VALUE, exportBar);
		a.href = query('exportExcelByTemplate.ajax', '.0408.export', {fileTemplateId: t.KEY, reportSetId: p.reportSetId,
			dataDate: p.dataDate, splitFlag: p.splitFlag});
		el('span', ' ', exportBar);
	});
	getJson('getDataQualityAnalysis.ajax', '.0405.getDataQualityAnalysis',
		{reportSetId: p.reportSetId, dataDate: p.dataDate, splitFlag: p.splitFlag, typeArr: typeArr, treeMap: JSON.stringify(treeMap)})
		.then(function(rows) {
		fillTable(grid, cols, rows, function(row, td) {
			el('button', 'Sequence', td).onclick = function() {
				getJson('sequentialData.ajax', '.0409.sequentialData', {splitFlag: row.splitFlag, reportSetId: row.reportSetId,
					dataDate: row.dataDate, definitionId: row.definitionId}).then(function(data) {
					fillTable(sequence, [{field: 'name', title: 'Period'}, {field: 'data', title: 'Errors'}], data);
				});
			};
		});
	});
	if (typeArr.length) getJson('getGraphData.ajax', '.0407.getGraphData', {reportSetId: p.reportSetId, dataDate: p.dataDate, typeArr: typeArr})
		.then(function(data) { fillTable(graph, [{field: 'name', title: 'Value'}, {field: 'data', title: 'Errors'}], data); });
};
