// navigation page: the authorised menus, the navigator scripts, their download and import
(function(){
	var ssId = $!{encodeJson(ssId)};
	var menus = $!{authorityMenu}[0];
	var navList = $!{navList};
	var q = "f=" + encodeURIComponent(ssId) + ".nav0001&ssId=" + encodeURIComponent(ssId);
	function el(tag, text, parent){
		var e = document.createElement(tag);
		if(text != null) e.textContent = text;
		if(parent) parent.appendChild(e);
		return e;
	}
	function table(heads, rows){
		var t = el("table", null, document.body), tr = el("tr", null, t);
		t.border = 1;
		heads.forEach(function(h){ el("th", h, tr); });
		rows.forEach(function(r){
			tr = el("tr", null, t);
			r.forEach(function(v){ if(v instanceof Node) el("td", null, tr).appendChild(v); else el("td", v, tr); });
		});
	}
	el("h2", "Navigation", document.body);
	el("p", "User: " + $!{encodeJson(userId)} + "  Subsystem: " + ssId, document.body);
	el("h3", "Menus", document.body);
	table(["Menu", "Name", "Subsystem", "Url"], Object.keys(menus).map(function(k){
		var m = menus[k][0], open = m.menuUrl;
		if(open != "This menu has no permissions"){ open = el("a", m.menuUrl); open.href = m.menuUrl; }
		return [k, m.menuName, m.subSys, open];
	}));
	el("h3", "Navigators", document.body);
	table(["Id", "V1", "V2", "V3", "Script"], navList.map(function(n){
		return [n.resId, n.v1 || "", n.v2 || "", n.v3 || "", n.scriptContent || ""];
	}));
	var down = el("a", "Download scripts", el("p", null, document.body));
	down.href = "downLoadData.ajax?" + q;
	var form = el("form", null, document.body);
	form.method = "post";
	form.enctype = "multipart/form-data";
	form.action = "importData.ajax?" + q;
	var file = el("input", null, form);
	file.type = "file";
	file.name = "filePath";
	el("button", "Import scripts", form);
	var msg = el("span", null, form);
	form.onsubmit = function(){
		fetch(form.action, {method: "POST", body: new FormData(form)})
			.then(function(r){ return r.json(); })
			.then(function(t){ msg.textContent = " " + t; });
		return false;
	};
})();
