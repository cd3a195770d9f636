/*
 * Runs one of two callbacks, depending on whether a condition is met at the moment the task
 * executes.
 */
package prirono;

public
class ConditionalTask implements Runnable
{
       final ClientBase owner ;

       private final Condition condition ;
       private final Runnable onTrue, onFalse ;

       @Override
       public void run()
       {
         // Once the owner is closed, neither callback runs; a met condition that is also a
         // Callback2 still receives the owner's result.
         if (owner.isClosed())
         {
           if (condition.isMet() && condition instanceof Callback2)
           {
             ((Callback2)condition).deliver(ClientBase.resultOf(owner)) ;
           }
           return ;
         } 

         // The condition is evaluated here at run time, not when the task is built.
         if (condition.isMet())
          onTrue.run() ;
         else onFalse.run() ;
       }
       ConditionalTask(final ClientBase owner,
                       final Condition condition,
                       final Runnable success,
                       final Runnable failure)
       {
         this.owner = owner ;
         this.condition = condition ;
         this.onTrue = success ;
         this.onFalse= failure ;
       }
    }
