package jes.subsystem.web;

import java.util.List;
import java.util.Map;

import jes.subsystem.s.OnlineLogService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/** The online log window polls here for the lines a long request writes under its thread id. */
@Controller
public class OnlineLogController {

	@Autowired
	private OnlineLogService onlineLogService;

	@ResponseBody
	@RequestMapping("getOnlineLog.ajax")
	public List<Map<String, Object>> getOnlineLog(@RequestParam("threadId") String threadId) {
		return onlineLogService.getLogs(threadId);
	}
}
