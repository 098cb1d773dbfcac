## the analysis grid's columns: bank, one per classify field of the subsystem, then the counts
[{field: 'BANK_ID', title: 'Bank'}, {field: 'BANK_NAME', title: 'Bank name'}].concat(
	$!{encodeJson(analyseTypeList)}.map(function(t) { return {field: t.key, title: t.value, classify: true}; }),
	[{field: 'STATISTICS', title: 'Errors'}, {field: 'PRESTATISTICS', title: 'Previous period'}, {field: 'TREND', title: 'Change'}])
