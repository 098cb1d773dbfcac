// exam page: draws the questions, hands in one answer per question
var ssId = $!{encodeJson(ssId)};
function el(tag, text, parent) {
	var e = document.createElement(tag);
	if (text != null) e.textContent = text;
	if (parent) parent.appendChild(e);
	return e;
}
var body = document.body;
el('h2', 'Exam: ' + $!{encodeJson(ssName)} + ' (' + ssId + ')', body);
el('p', 'User: ' + $!{encodeJson(userName)} + ' | score per question: ' + $!{encodeJson(eachQuestionScore)}
	+ ' | questions: ' + $!{encodeJson(questionNumber)} + ' | passing grade: ' + $!{encodeJson(passingGrade)}, body);
var drawBtn = el('button', 'Draw questions', body);
var submitBtn = el('button', 'Hand in', body);
var table = el('table', null, body);
table.border = 1;
var msg = el('p', null, body);
var questions = [];
var base = '?f=exam.0001&ssId=' + encodeURIComponent(ssId);

drawBtn.onclick = function() {
	fetch('getExamList.ajax' + base).then(function(r) { return r.text(); }).then(function(t) {
		var data = t ? JSON.parse(t) : null;
		questions = data ? data.datas : [];
		table.innerHTML = '';
		msg.textContent = questions.length ? '' : 'No questions for this subsystem.';
		questions.forEach(function(q, i) {
			var tr = el('tr', null, table);
			el('td', (i + 1) + '. ' + q.QUESTION_NAME, tr);
			['A', 'B', 'C', 'D'].forEach(function(k) {
				var td = el('td', null, tr), label = el('label', null, td), radio = el('input', null, label);
				radio.type = 'radio';
				radio.name = 'q' + i;
				radio.value = k;
				label.appendChild(document.createTextNode(k + ': ' + (q['ANSWER_' + k] || '')));
			});
		});
	});
};

submitBtn.onclick = function() {
	var answers = questions.map(function(q, i) {
		var checked = document.querySelector('input[name="q' + i + '"]:checked');
		return {questionId: q.QUESTION_ID, questionName: q.QUESTION_NAME, answer: checked ? checked.value : '',
			answerA: q.ANSWER_A, answerB: q.ANSWER_B, answerC: q.ANSWER_C, answerD: q.ANSWER_D};
	});
	fetch('submitExam.ajax' + base, {method: 'POST', headers: {'Content-Type': 'application/json'},
		body: JSON.stringify(answers)}).then(function(r) { return r.json(); }).then(function(res) {
		msg.innerHTML = '';
		if (!res.success) {
			msg.textContent = res.msg;
			return;
		}
		msg.textContent = 'Score: ' + res.score + ' | passed: ' + res.passFlag + ' | ';
		var a = el('a', res.hrefUrl, msg);
		a.href = res.hrefUrl;
	});
};
