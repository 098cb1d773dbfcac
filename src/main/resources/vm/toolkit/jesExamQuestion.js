// question bank: list, add, update, delete, export, import
var ssId = $!{encodeJson(ssId)};
var fields = $!{questionFields};
var base = '?f=exam.0001&ssId=' + encodeURIComponent(ssId);
var start = 0, limit = 20;
function el(tag, text, parent) {
	var e = document.createElement(tag);
	if (text != null) e.textContent = text;
	if (parent) parent.appendChild(e);
	return e;
}
function show(res) { msg.textContent = res.msg || (res.success ? 'done' : 'failed'); load(); }
var body = document.body;
el('h2', 'Exam questions (' + ssId + ')', body);
var filter = el('input', null, body);
filter.placeholder = 'question id';
var findBtn = el('button', 'Find', body);
var prevBtn = el('button', '<', body), nextBtn = el('button', '>', body);
var pageInfo = el('span', null, body);
var table = el('table', null, body);
table.border = 1;
var msg = el('p', null, body);

el('h3', 'Add / update (click a row to edit it)', body);
var form = el('form', null, body);
['questionId', 'questionName', 'answerA', 'answerB', 'answerC', 'answerD', 'correctAnswer'].forEach(function(n) {
	var label = el('label', n + ' ', form), input = el('input', null, label);
	input.name = n;
	el('br', null, form);
});
var addBtn = el('button', 'Add', form), updBtn = el('button', 'Update', form);
function save(url) {
	return function(ev) {
		ev.preventDefault();
		var data = new URLSearchParams(new FormData(form));
		data.append('ssId', ssId);
		fetch(url + '?f=exam.0001', {method: 'POST', body: data}).then(function(r) { return r.json(); }).then(show);
	};
}
addBtn.onclick = save('addExamQuestion.ajax');
updBtn.onclick = save('updateExamQuestion.ajax');

el('h3', 'Export / import', body);
var exp = el('a', 'Export to xlsx', body);
exp.href = 'exportExamQuestion.ajax' + base + '&' + encodeURIComponent('f.SS_ID:eq') + '=' + encodeURIComponent(ssId);
var imp = el('form', null, body), file = el('input', null, imp);
file.type = 'file';
file.name = 'file';
el('button', 'Import xlsx', imp).onclick = function(ev) {
	ev.preventDefault();
	fetch('importExamQuestion.ajax' + base, {method: 'POST', body: new FormData(imp)})
		.then(function(r) { return r.json(); }).then(show);
};

function load() {
	var q = base + '&start=' + start + '&limit=' + limit;
	if (filter.value) q += '&' + encodeURIComponent('f.QUESTION_ID:eq') + '=' + encodeURIComponent(filter.value);
	fetch('getExamQuestionList.ajax' + q).then(function(r) { return r.json(); }).then(function(res) {
		table.innerHTML = '';
		var head = el('tr', null, table);
		fields.forEach(function(f) { el('th', f, head); });
		el('th', '', head);
		res.datas.forEach(function(row) {
			var tr = el('tr', null, table);
			fields.forEach(function(f) { el('td', row[f], tr); });
			tr.onclick = function() {
				Array.prototype.forEach.call(form.elements, function(i) { if (i.name) i.value = row[i.name] || ''; });
			};
			el('td', null, tr).appendChild(el('button', 'Delete')).onclick = function(ev) {
				ev.stopPropagation();
				fetch('deleteExamQuestion.ajax' + base + '&questionId=' + encodeURIComponent(row.questionId))
					.then(function(r) { return r.json(); }).then(show);
			};
		});
		pageInfo.textContent = ' ' + (res.count ? start + 1 : 0) + '-' + (start + res.datas.length) + ' of ' + res.count;
		nextBtn.disabled = start + limit >= res.count;
		prevBtn.disabled = start == 0;
	});
}
findBtn.onclick = function() { start = 0; load(); };
prevBtn.onclick = function() { start = Math.max(0, start - limit); load(); };
nextBtn.onclick = function() { start += limit; load(); };
load();
