package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorService;
import com.fenvetra.ee.agent.configuration.AgentConfigurationFacade;
import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.util.javaspecific.ScheduledTask;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.ScheduledTaskHandle;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;
import org.apache.log4j.Logger;

class ClassScanTask
implements ScheduledTask {
    private static final Logger LOG = Logger.getLogger(ClassScanTask.fromXorChars(ClassScanTask.toXorChars("")));
    private final Class<?>[] classes;
    private final int batchSize;
    private final BciConfig processor;
    private final TransactionMonitorService filter;
    private final TimedTaskExecutor scheduler;
    private int cursor;
    private ScheduledTaskHandle handle;
    private static final String[] strings = new String[]{ClassScanTask.fromXorChars(ClassScanTask.toXorChars("")), ClassScanTask.fromXorChars(ClassScanTask.toXorChars("")), ClassScanTask.fromXorChars(ClassScanTask.toXorChars("")), ClassScanTask.fromXorChars(ClassScanTask.toXorChars(""))};

    ClassScanTask(Class<?>[] classArray, TimedTaskExecutor timedTaskExecutor, TransactionMonitorService transactionMonitorService, BciConfig bciConfig, int batchSize) {
        this.scheduler = timedTaskExecutor != null && AgentFlags.controlFlag == 0 ? timedTaskExecutor : AgentConfigurationFacade.getScheduler();
        this.classes = classArray;
        this.filter = transactionMonitorService;
        this.processor = bciConfig;
        this.batchSize = batchSize;
    }

    void schedule(long initialDelay, long period) {
        this.handle = this.scheduler.scheduleFixedRate(this, initialDelay, period, AgentTimeUnit.MILLISECONDS);
    }

    public void run() {
        int flag = AgentFlags.controlFlag;
        int retransformed = 0;
        while (retransformed < this.batchSize && this.cursor < this.classes.length) {
            Class<?> clazz = this.classes[this.cursor++];
            String internalName = clazz.getName().replace('.', '/');
            if (this.filter.shouldProcessClass(clazz, internalName)) {
                if (!LOG.isDebugEnabled()) {
                    continue;
                }
                LOG.debug(String.format(strings[3], internalName));
                if (flag == 0) {
                    continue;
                }
            }
            processed: {
                try {
                    if (this.processor.canRetransform(clazz)) {
                        this.processor.retransform(null, clazz);
                        ++retransformed;
                        if (flag == 0) {
                            break processed;
                        }
                    }
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format(strings[0], internalName));
                    }
                }
                catch (Throwable throwable) {
                    LOG.error(String.format(strings[1], throwable), throwable);
                }
            }
            if (flag != 0) {
                break;
            }
        }
        LOG.info(String.format(strings[2], retransformed));
        if (this.cursor >= this.classes.length) {
            this.handle.cancel(false);
        }
    }

    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] = (char)(cArray[0] ^ 33);
        }
        return cArray;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String fromXorChars(char[] cArray) {
        int n = 0;
        int n2 = cArray.length;
        while (n < n2) {
            cArray[n] = (char)(cArray[n] ^ "]\u0003#Z!".charAt(n % 5));
            ++n;
        }
        return new String(cArray).intern();
    }
}
