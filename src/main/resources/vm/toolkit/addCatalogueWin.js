// add catalogue (at the root or under the selected one) and copy the selected catalogue
function addCatalogueWin(box) {
	box.innerHTML = '<p>New catalogue id <input id="fr-catId"> under the selected catalogue <input type="checkbox" id="fr-catSub"> '
		+ '<button onclick="frAddCatalogue()">add</button></p>'
		+ '<p>Copy the selected catalogue as <input id="fr-copyId"> <button onclick="frCopyCatalogue()">copy</button></p>';
}
function frAddCatalogue() {
	var o = { catalogueId: document.getElementById('fr-catId').value, catalogueKey: '' };
	if (document.getElementById('fr-catSub').checked) {
		if (!frSel) { frMsg('choose a catalogue first'); return; }
		o.catalogueKey = frSel.other2;
		o.parentCatalogueId = frSel.other;
	}
	frPost('addCatalogue.ajax', 'T0104', o).then(function(r) { frMsg(r.ok ? 'catalogue added' : 'adding the catalogue failed (' + r.status + ')'); loadTree(); });
}
function frCopyCatalogue() {
	if (!frSel) { frMsg('choose a catalogue first'); return; }
	frPost('copyCatalogue.ajax', 'T0103', { catalogueId: document.getElementById('fr-copyId').value, catalogueKey: frSel.other2, clId: frSel.other })
		.then(function(r) { frMsg(r.ok ? 'catalogue copied' : 'copying the catalogue failed (' + r.status + ')'); loadTree(); });
}
