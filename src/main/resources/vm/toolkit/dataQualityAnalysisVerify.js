// data quality verify: run a report set's rules for a date, list the runs, their detail and export
var ssId = $!{encodeJson(ssId)};
var reportSetList = $!{reportSetList};
var limit = 20;
function el(tag, text, parent) {
	var e = document.createElement(tag);
	if (text != null) e.textContent = text;
	if (parent) parent.appendChild(e);
	return e;
}
function button(text, parent, fn) {
	var b = el('button', text, parent);
	b.onclick = fn;
	return b;
}
function url(action, f, params) {
	var u = action + '?f=' + encodeURIComponent(ssId + '.0410.' + f) + '&ssId=' + encodeURIComponent(ssId);
	for (var k in params) if (params[k] != null) u += '&' + k + '=' + encodeURIComponent(params[k]);
	return u;
}
function getJson(action, f, params) {
	return fetch(url(action, f, params)).then(function(r) { return r.json(); });
}
// a table with paging; load(start) fetches the rows and the total
function pagedTable(parent, cols, fetchPage, rowExtra) {
	var bar = el('div', null, parent), table = el('table', null, parent), start = 0;
	table.border = 1;
	var prevBtn = button('<', bar, function() { show(start - limit); });
	var nextBtn = button('>', bar, function() { show(start + limit); });
	var info = el('span', null, bar);
	function show(s) {
		start = Math.max(0, s);
		fetchPage(start).then(function(res) {
			table.innerHTML = '';
			var head = el('tr', null, table);
			cols.forEach(function(c) { el('th', c, head); });
			res.infos.forEach(function(row) {
				var tr = el('tr', null, table);
				cols.forEach(function(c) { el('td', row[c], tr); });
				if (rowExtra) rowExtra(row, el('td', null, tr));
			});
			info.textContent = ' ' + (res.total ? start + 1 : 0) + '-' + (start + res.infos.length) + ' of ' + res.total;
			prevBtn.disabled = start == 0;
			nextBtn.disabled = start + limit >= res.total;
		});
	}
	return show;
}

var body = document.body;
el('h2', 'Data quality verify (' + ssId + ')', body);
var form = el('form', null, body);
el('label', 'Report set ', form);
var setSel = el('select', null, form);
el('option', '', setSel).value = '';
reportSetList.forEach(function(s) { el('option', s.REPORT_SET_NAME + ' [' + s.REPORT_SET_ID + ']', setSel).value = s.REPORT_SET_ID; });
el('label', ' Data date ', form);
var dateIn = el('input', null, form);
dateIn.type = 'date';
el('button', 'Verify', form).type = 'submit';
button('Search', form, function(e) { e.preventDefault(); showRuns(0); });
var msg = el('p', null, body);

form.onsubmit = function(e) {
	e.preventDefault();
	var p = {reportSetId: setSel.value, dataDate: dateIn.value};
	if (!p.reportSetId || !p.dataDate) { msg.textContent = 'Choose a report set and a date.'; return; }
	getJson('checkReportSetVerify.ajax', 'checkReportSetVerify', p).then(function(res) {
		if (res.ckeckMsgType == '2' && !confirm('This report set was verified for this date. Run again?')) return;
		return getJson('reportSetVerify.ajax', 'reportSetVerify', p).then(function(res) {
			msg.textContent = res.ckeckMsgType == '1' ? 'The report set is being verified now, try later.' : 'Verify started.';
			showRuns(0);
		});
	});
};

el('h3', 'Runs (a report set being verified is shown in red)', body);
var showRuns = pagedTable(body, ['REPORT_SET_ID', 'REPORT_SET_NAME', 'DATA_DATE'], function(start) {
	return getJson('getReportSetVerifyList.ajax', 'getReportSetVerifyList',
		{start: start, limit: limit, reportSetId: setSel.value, dataDate: dateIn.value}).then(function(res) {
		res.infos.forEach(function(row) {
			var name = String(row.REPORT_SET_NAME);
			row.locked = name.indexOf('<font') == 0;
			row.REPORT_SET_NAME = name.replace(/<[^>]*>/g, '');
		});
		return res;
	});
}, function(row, td) {
	if (row.locked) td.parentNode.style.color = 'red';
	button('Detail', td, function() { detailOf = row; showDetail(0); });
	var a = el('a', 'Export', td);
	a.href = url('reportSetVerifyExport.ajax', 'reportSetVerifyExport',
		{reportSetId: row.REPORT_SET_ID, dataDate: row.DATA_DATE, reportSetName: row.REPORT_SET_NAME});
});

el('h3', 'Detail', body);
var detailOf = null;
var showDetail = pagedTable(body, ['RULE_IMP_ID', 'TEMPLATE_NAME', 'COL_NAME', 'INFO_VALUE', 'RULE_DES', 'SPLIT_BANK_FLAG',
		'BANK_ID', 'COUNT_OF_VERIFY', 'START_TIME', 'END_TIME', 'SQL_INFO'], function(start) {
	return getJson('getReportSetVerifyDetailList.ajax', 'getReportSetVerifyDetailList',
		{start: start, limit: limit, reportSetId: detailOf.REPORT_SET_ID, dataDate: detailOf.DATA_DATE});
});
showRuns(0);
