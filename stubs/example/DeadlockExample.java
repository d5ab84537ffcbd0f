// The README's example application: run it with the agent. With the argument
// "deadlock" two of its threads deadlock on two monitors; the application
// waits a while (the second argument, in seconds, default 15) so that the
// agent's deadlock detector sees them, then exits. With the argument "calls" it
// calls square(i) once a second for that while (the method the settings' BCI
// rule names), then exits. With the argument "objects" it makes three instances
// of itself, of different sizes, and keeps them for that while (the class the
// settings' diagnostics name: the agent reports their sizes), then exits.
import java.lang.ref.Reference;
import java.util.concurrent.CountDownLatch;

public class DeadlockExample
{
    /** the data of an instance that the "objects" mode keeps */
    private final long[] values;

    DeadlockExample(int size)
    {
        values = new long[size];
    }

    public static void main(String[] args) throws Exception
    {
        boolean deadlock = args.length > 0 && args[0].equals("deadlock");
        boolean calls = args.length > 0 && args[0].equals("calls");
        boolean objects = args.length > 0 && args[0].equals("objects");
        long seconds = args.length > 1 ? Long.parseLong(args[1]) : 15;
        if (deadlock)
        {
            Object first = new Object();
            Object second = new Object();
            CountDownLatch bothHoldOne = new CountDownLatch(2);
            lockBoth("worker-1", first, second, bothHoldOne);
            lockBoth("worker-2", second, first, bothHoldOne);
            System.out.println("worker-1 and worker-2 are deadlocked; waiting " + seconds + " s");
            Thread.sleep(seconds * 1000);
        }
        if (objects)
        {
            DeadlockExample[] kept = { new DeadlockExample(10), new DeadlockExample(1000), new DeadlockExample(100000) };
            System.out.println(kept.length + " objects made; waiting " + seconds + " s");
            Thread.sleep(seconds * 1000);
            Reference.reachabilityFence(kept);
        }
        for (int i = 1; calls && i <= seconds; i++)
        {
            System.out.println("square(" + i + ") = " + square(i));
            Thread.sleep(1000);
        }
        System.out.println("done");
    }

    static int square(int i)
    {
        return i * i;
    }

    private static void lockBoth(String name, Object one, Object other, CountDownLatch bothHoldOne)
    {
        Thread thread = new Thread(() -> {
            synchronized (one)
            {
                bothHoldOne.countDown();
                try
                {
                    bothHoldOne.await();
                }
                catch (InterruptedException e)
                {
                    return;
                }
                synchronized (other)
                {
                    System.out.println(name + " got both locks");
                }
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }
}
