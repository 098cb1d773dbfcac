/*
 * Hands tasks to a two-thread pool and binds the caller's login on the worker while each task
 * runs.
 */
package jes.subsystem.s;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;

import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;

import org.springframework.stereotype.Component;

/**
 * Runs tasks in the background; the task sees the caller's login through LoginManager.
 */
@Component
public class AsynRunner {
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	public void run(final Runnable task) {
		final Login login = LoginManager.getLogin();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				LoginManager.bind(login);
				try {
					task.run();
				} finally {
					// Pool threads are reused, so without this unbind a left-over login would be
					// seen by the next task.
					LoginManager.unbind();
				}
			}
		});
	}

	@PreDestroy
	public void shutdown() {
		executor.shutdown();
	}
}
