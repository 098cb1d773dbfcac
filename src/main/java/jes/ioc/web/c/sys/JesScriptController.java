package jes.ioc.web.c.sys;

/**
 * Names the log category of the script requests (jes_script); nothing else.
 */
public class JesScriptController {
}
