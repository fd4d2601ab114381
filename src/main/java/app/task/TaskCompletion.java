/*
 * Notifies the owner's listener of a finished task, then clears the current state, which lets
 * TaskQueue resume draining.
 */
package app.task;

class TaskCompletion implements Runnable {

    final TaskExecutor owner;
    final TaskState task;

    TaskCompletion(TaskExecutor owner, TaskState task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        owner.notifyListener(task);
        owner.currentState = null;
    }
}
