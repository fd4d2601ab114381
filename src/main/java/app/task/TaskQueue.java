/*
 * Queue of pending tasks that drains only while the owner has no current state; otherwise it
 * reposts itself to the owner's executor to check again later.
 */
package app.task;

import java.util.ArrayDeque;

final class TaskQueue extends ArrayDeque<Task<?>> implements Runnable {

    final TaskExecutor owner;

    TaskQueue(TaskExecutor owner) {
        super(2);
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.currentState == null) {
            Task<?> task;
            while ((task = poll()) != null) {
                TaskExecutor.runTask(owner, task);
            }
        } else {
            TaskExecutor.post(owner.getExecutor(), this);
        }
    }
}
