// task statistics: one box per group, an item opens its task view
(function(){
	var ssId = $!{encodeJson(ssId)};
	var groups = $!{encodeJson(taskStatis)};
	function get(o, k){
		for(var p in o){ if(p.toLowerCase() == k.toLowerCase()) return o[p]; }
		return "";
	}
	function el(tag, cls, text, parent){
		var e = document.createElement(tag);
		if(cls) e.className = cls;
		if(text != null) e.textContent = text;
		parent.appendChild(e);
		return e;
	}
	var box = document.getElementById("taskGroups");
	groups.forEach(function(g){
		var div = el("div", "taskGroup", null, box);
		el("h3", null, get(g, "title"), div);
		g.items.forEach(function(it){
			var a = el("a", "taskItem", get(it, "title"), div);
			el("span", "taskCount", get(it, "count"), a);
			a.onclick = function(){
				var q = "f=" + encodeURIComponent(ssId) + ".taskView&title=" + encodeURIComponent(get(it, "title"))
					+ "&url=" + encodeURIComponent(get(it, "url"));
				fetch("taskView.do?" + q).then(function(r){ return r.text(); }).then(function(s){ eval(s); });
			};
		});
	});
})();
