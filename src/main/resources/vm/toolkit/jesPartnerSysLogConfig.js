// partner logs: log configs list/add/update/delete, and the call log list
var ssId = $!{encodeJson(ssId)};
var logFields = $!{partnerSysLogFields};
var sysIds = $!{encodeJson(sysIdList)};
var transCodes = $!{encodeJson(transCodeList)};
var base = '?f=' + encodeURIComponent(ssId + '.partner0004') + '&ssId=' + encodeURIComponent(ssId);
var configFields = ['sysId', 'transCode', 'transName', 'logFlag'];
function el(tag, text, parent) {
	var e = document.createElement(tag);
	if (text != null) e.textContent = text;
	if (parent) parent.appendChild(e);
	return e;
}
function json(r) { return r.json(); }
function select(n, options, parent) {
	var s = el('select', null, el('label', n + ' ', parent));
	s.name = n;
	options.forEach(function(o) { el('option', o.key + ' ' + o.value, s).value = o.key; });
	el('br', null, parent);
	return s;
}
function fill(table, fields, rows, click) {
	table.innerHTML = '';
	var head = el('tr', null, table);
	fields.forEach(function(f) { el('th', f, head); });
	rows.forEach(function(row) {
		var tr = el('tr', null, table);
		fields.forEach(function(f) { el('td', row[f], tr); });
		if (click) tr.onclick = function() { click(row); };
	});
}
// previous/next over a list: load() fetches rows start..start+limit of it, show(res) tells where the page is
function pager(parent, load) {
	var p = {start: 0, limit: 20}, prev = el('button', '<', parent), next = el('button', '>', parent), info = el('span', null, parent);
	prev.onclick = function() { p.start = Math.max(0, p.start - p.limit); load(); };
	next.onclick = function() { p.start += p.limit; load(); };
	p.query = function() { return '&start=' + p.start + '&limit=' + p.limit; };
	p.show = function(res) {
		info.textContent = ' ' + (res.count ? p.start + 1 : 0) + '-' + (p.start + res.data.length) + ' of ' + res.count;
		prev.disabled = p.start == 0;
		next.disabled = p.start + p.limit >= res.count;
	};
	return p;
}
var body = document.body;
el('h2', 'Partner log configs (' + ssId + ')', body);
var configPager = pager(body, loadConfigs);
var configs = el('table', null, body);
configs.border = 1;
var msg = el('p', null, body);
el('h3', 'Add / update / delete (click a row to pick it)', body);
var form = el('form', null, body);
var sys = select('sysId', sysIds, form), code = select('transCode', transCodes, form);
var flag = select('logFlag', [{key: 'Y', value: 'log'}, {key: 'N', value: 'no log'}], form);
function send(url) {
	return function(ev) {
		ev.preventDefault();
		var data = new URLSearchParams(new FormData(form));
		data.set('transName', transCodes.filter(function(t) { return t.key == code.value; }).map(function(t) { return t.value; })[0] || '');
		fetch(url + base, {method: 'POST', body: data}).then(json).then(function(res) {
			msg.textContent = res.msg;
			loadConfigs();
		});
	};
}
el('button', 'Add', form).onclick = send('addPartnerSysLogConfig.ajax');
el('button', 'Update', form).onclick = send('updatePartnerSysLogConfig.ajax');
el('button', 'Delete', form).onclick = send('deletePartnerSysLogConfigByPk.ajax');

el('h2', 'Partner call log', body);
el('button', 'Refresh', body).onclick = loadLogs;
var logPager = pager(body, loadLogs);
var logs = el('table', null, body);
logs.border = 1;

function loadConfigs() {
	fetch('getPartnerSysLogConfig.ajax' + base + configPager.query()).then(json).then(function(res) {
		configPager.show(res);
		fill(configs, configFields, res.data, function(row) {
			sys.value = row.sysId;
			code.value = row.transCode;
			flag.value = row.logFlag;
		});
	});
}
function loadLogs() {
	fetch('getPartnerSysLog.ajax' + base + logPager.query()).then(json).then(function(res) {
		logPager.show(res);
		fill(logs, logFields, res.data);
	});
}
loadConfigs();
loadLogs();
