/*
 * Resumable unit of a scheduled rescan. Each run hands itself to
 * TransactionMonitorService.runBatch, which works on the fields below, and then logs progress. The
 * run that reaches the end of the classes array saves the reporter's config file. State stays in
 * this object between runs, so each run continues where the last one stopped.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.util.javaspecific.ScheduledTask;

import java.util.Map;
import java.util.Set;

/**
 * One rescan of the loaded classes. Each run walks the classes from where the last run stopped until its time
 * budget is used up; once all classes are walked the store of found class names is saved.
 */
class ClassScanBatch implements ScheduledTask {
	private final TransactionMonitorService service;
	final Class<?>[] classes;
	final Map<String, String> pending;
	final Set<String> matchedClassNames;
	final Set<BciTarget> definitions;
	final boolean clearAll;
	boolean modified;
	final Set<BciTarget> targetsToRefresh;
	/**
	 * Index of the next class to walk. It starts at 0 and is never reset here, so a finished batch
	 * stays finished.
	 */
	int position;

	ClassScanBatch(TransactionMonitorService service, Class<?>[] classes, Map<String, String> pending,
			Set<String> matchedClassNames, Set<BciTarget> definitions, boolean clearAll, boolean modified,
			Set<BciTarget> targetsToRefresh) {
		this.service = service;
		this.classes = classes;
		this.pending = pending;
		this.matchedClassNames = matchedClassNames;
		this.definitions = definitions;
		this.clearAll = clearAll;
		this.modified = modified;
		this.targetsToRefresh = targetsToRefresh;
	}

	public void run() {
		// position is read before and after runBatch, so position - from is the number of classes
		// this run walked.
		int from = position;
		int tried = TransactionMonitorService.runBatch(service, this);
		TransactionMonitorService.getLogger().info("Rescan of loaded classes: " + (position - from)
				+ " classes walked, " + tried + " taken up for matching, " + position + " of " + classes.length
				+ " done; " + service.ruleCount() + " targets from the rescan in force");
		// Saves exactly once. from < position means this run walked the last classes; a later run
		// that starts at classes.length, or an empty array, walks nothing and skips the save. For
		// example, with 1000 classes, a run that walks 600 to 1000 saves.
		if (position == classes.length && from < position) {
			// the finished batch cancelled its own schedule, which interrupted this thread: clear that first
			Thread.interrupted();
			try {
				// A failed save is logged as a warning, so the exception does not propagate out of
				// run.
				TransactionMonitorService.getReporter(service).saveConfigFile();
			} catch (Exception e) {
				TransactionMonitorService.getLogger().warn("Could not save the class names the rescan found", e);
			}
		}
	}
}
