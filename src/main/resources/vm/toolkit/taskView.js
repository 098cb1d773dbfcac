// one task view: its title and its page in a frame (title and url arrive JavaScript-escaped)
(function(){
	var view = document.getElementById("taskView") || document.body;
	view.innerHTML = "";
	var h = document.createElement("h3");
	h.textContent = "$!{title}";
	view.appendChild(h);
	var frame = document.createElement("iframe");
	frame.src = "$!{url}";
	view.appendChild(frame);
})();
