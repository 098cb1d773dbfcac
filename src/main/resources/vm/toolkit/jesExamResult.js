// exam results: list, detail, delete, export as zip
var ssId = $!{encodeJson(ssId)};
var fields = $!{resultFields};
var base = '?f=exam.0002&ssId=' + encodeURIComponent(ssId);
var start = 0, limit = 20;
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
var body = document.body;
el('h2', 'Exam results (' + ssId + ')', body);
var exp = el('a', 'Export zip', body);
exp.href = 'exportExamResult.ajax' + base + '&' + encodeURIComponent('f.SS_ID:eq') + '=' + encodeURIComponent(ssId);
el('br', null, body);
var prevBtn = button('<', body, function() { start = Math.max(0, start - limit); load(); });
var nextBtn = button('>', body, function() { start += limit; load(); });
var pageInfo = el('span', null, body);
var table = el('table', null, body);
table.border = 1;
var msg = el('p', null, body);
el('h3', 'Detail', body);
var detail = el('table', null, body);
detail.border = 1;
var detailCols = ['QUESTION_ID', 'QUESTION_NAME', 'ANSWER', 'CORRECT_ANSWER', 'CORRECT_FLAG'];

function showDetail(glKey) {
	fetch('getExamResultDetailList.ajax' + base + '&glKey=' + encodeURIComponent(glKey))
		.then(function(r) { return r.json(); }).then(function(res) {
		detail.innerHTML = '';
		var head = el('tr', null, detail);
		detailCols.forEach(function(c) { el('th', c, head); });
		res.datas.forEach(function(row) {
			var tr = el('tr', null, detail);
			detailCols.forEach(function(c) { el('td', row[c], tr); });
		});
	});
}

function load() {
	fetch('getExamResultList.ajax' + base + '&start=' + start + '&limit=' + limit)
		.then(function(r) { return r.json(); }).then(function(res) {
		table.innerHTML = '';
		var head = el('tr', null, table);
		fields.forEach(function(f) { el('th', f, head); });
		el('th', '', head);
		res.datas.forEach(function(row) {
			var tr = el('tr', null, table);
			fields.forEach(function(f) { el('td', row[f], tr); });
			var td = el('td', null, tr);
			button('Detail', td, function() { showDetail(row.glKey); });
			button('Delete', td, function() {
				fetch('deleteExamResult.ajax' + base + '&userId=' + encodeURIComponent(row.userId)
					+ '&examId=' + encodeURIComponent(row.examId)).then(function(r) { return r.json(); })
					.then(function(res) { msg.textContent = res.msg || res.success; detail.innerHTML = ''; load(); });
			});
		});
		pageInfo.textContent = ' ' + (res.count ? start + 1 : 0) + '-' + (start + res.datas.length) + ' of ' + res.count;
		nextBtn.disabled = start + limit >= res.count;
		prevBtn.disabled = start == 0;
	});
}
load();
