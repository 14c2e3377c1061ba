package app.executor;


import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutors {
   public static volatile AppExecutors instance;
   public final Object delegate;
   public ExecutorService diskIO;

   // Kind 1 builds the default executor with a plain lock object; any other kind wraps a new default executor.
   public AppExecutors(int kind) {
      super();
      switch (kind) {
         case 1:
            this.delegate = new Object();
            this.diskIO = Executors.newFixedThreadPool(4, Executors.defaultThreadFactory());
            return;
         default:
            this.delegate = new AppExecutors(1);
            return;
      }
   }

   /**
    * The first call builds the shared kind-0 instance under the class lock; the volatile field and
    * second null check stop concurrent first callers from building two.
    */
   public static AppExecutors getInstance() {
      if (instance != null) {
         return instance;
      }
      synchronized (AppExecutors.class) {
         if (instance == null) {
            instance = new AppExecutors(0);
         }
      }
      return instance;
   }
}
