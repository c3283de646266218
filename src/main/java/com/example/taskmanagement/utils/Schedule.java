package com.example.taskmanagement.utils;

import com.example.taskmanagement.components.CalendarView;
import com.example.taskmanagement.components.TaskListPane;
import com.example.taskmanagement.models.ScheduledTask;
import com.example.taskmanagement.models.Task;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.stream.Collectors;

/**
 * Builds one schedule from every user's tasks with the selected algorithm. Each reschedule
 * rebuilds both maps from scratch and rewrites schedule_output.txt.
 */
public class Schedule {
    private final TaskManager taskManager;
    /**
     * Keyed by creator, then by day. Each list holds the slots placed for that user on that day.
     */
    private final Map<String, Map<LocalDate, List<ScheduledTask>>> userSchedules = new HashMap<>();
    private final Map<LocalDate, List<ScheduledTask>> systemSchedule = new HashMap<>();
    /**
     * Per-user cap on hours placed on one day. Work beyond it spills onto the following day.
     */
    private static final int DAILY_USER_WORK_HOURS = 8;
    private static final LocalTime SYSTEM_START_TIME = LocalTime.of(9, 0);
    /**
     * Slots start no earlier than 09:00. In findNextAvailableTimeSlot a slot must end strictly
     * before 23:59.
     */
    private static final LocalTime SYSTEM_END_TIME = LocalTime.of(23, 59);

    private CalendarView calendarView;
    /**
     * Compared case-insensitively in rescheduleAll, where any unrecognised name falls back to SJN.
     */
    private String schedulingAlgorithm = "SJN"; // Default scheduling algorithm

    private TaskListPane taskListPane;

    /**
     * The constructor already schedules, so taskManager must be non-null. Tasks loaded afterwards
     * appear only after the next reschedule.
     */
    public Schedule(TaskManager taskManager) {
        this.taskManager = taskManager;
        rescheduleAll();
    }

    /**
     * Takes the short names or the selector's: "Shortest Job", "Least Laxity" and "Cyclic" stand
     * for SJN, LLF and RR.
     */
    public void setSchedulingAlgorithm(String algorithm) {
        this.schedulingAlgorithm = switch (algorithm) {
            case "Shortest Job" -> "SJN";
            case "Least Laxity" -> "LLF";
            case "Cyclic" -> "RR";
            default -> algorithm;
        };
        rescheduleAll();
        if (calendarView != null) {
            calendarView.refresh(); // Refresh tampilan kalender jika tersedia
        }

        if (taskListPane != null) {
            this.taskListPane.clearTaskList();
        }
    }

    public void setTaskListPane(TaskListPane taskListPane) {
        this.taskListPane = taskListPane;
    }

    public String getSchedulingAlgorithm() {
        return schedulingAlgorithm;
    }

    /**
     * Clearing both maps first keeps results from different runs from mixing. All users' tasks
     * share one timeline, so the algorithms order tasks across users.
     */
    public void rescheduleAll() {
        userSchedules.clear();
        systemSchedule.clear();

        // scheduleBySJN sorts its argument in place, so working on this copy leaves TaskManager's
        // lists in their order.
        List<Task> allTasks = new ArrayList<>();
        taskManager.getAllTasks().values().forEach(allTasks::addAll);

        List<ScheduledTask> scheduledTasks;
        switch (schedulingAlgorithm.toUpperCase()) {
            case "LLF" -> scheduledTasks = scheduleByLLF(allTasks);
            // With a 1-hour quantum a 3-hour task becomes three 1-hour slices.
            case "RR" -> scheduledTasks = scheduleByRR(allTasks, 1); // Quantum default 1 jam
            case "SJN" -> scheduledTasks = scheduleBySJN(allTasks);
            default -> scheduledTasks = scheduleBySJN(allTasks);
        }

        // Round-robin slices are placed one at a time and keep their length. The other algorithms'
        // results are placed by deadline day in distributeScheduledTasks.
        if ("RR".equalsIgnoreCase(schedulingAlgorithm)) {
            scheduledTasks.forEach(this::distributeForRoundRobin);
        } else {
            distributeScheduledTasks(scheduledTasks);
        }

        // Runs on every reschedule, including the one in the constructor.
        saveScheduleToFile(); // Panggil fungsi untuk menyimpan jadwal setelah penjadwalan selesai
    }

    /**
     * Places one slice for its creator on the first day, moving forward, that stays within the
     * daily cap and has a free gap.
     */
    private void distributeForRoundRobin(ScheduledTask scheduledTask) {
        String creator = scheduledTask.getTask().getCreator();
        // The date part comes from LocalDate.now(), so the search starts today.
        LocalDate scheduledDate = LocalDate.from(scheduledTask.getStartTime().atDate(LocalDate.now()));
        int taskDuration = (int) Duration.between(scheduledTask.getStartTime(), scheduledTask.getEndTime()).toHours();
        boolean taskScheduled = false;

        while (!taskScheduled) {
            List<ScheduledTask> existingTasks = userSchedules
                    .computeIfAbsent(creator, k -> new HashMap<>())
                    .computeIfAbsent(scheduledDate, k -> new ArrayList<>());

            // Hitung durasi total tugas yang sudah terjadwal untuk hari ini
            int scheduledHours = existingTasks.stream()
                    .mapToInt(task -> (int) Duration.between(task.getStartTime(), task.getEndTime()).toHours())
                    .sum();

            // Worked example: 6 hours already placed plus a 3-hour slice is 9, which exceeds 8, so
            // the next day is tried.
            if (scheduledHours + taskDuration > DAILY_USER_WORK_HOURS) {
                scheduledDate = scheduledDate.plusDays(1);
                continue;
            }

            // Cari slot waktu kosong berikutnya di hari tersebut
            LocalTime nextAvailableTime = findNextAvailableTimeSlot(userSchedules.get(creator), scheduledDate, taskDuration);
            if (nextAvailableTime == null) {
                scheduledDate = scheduledDate.plusDays(1);
                continue;
            }

            // Jadwalkan tugas pada hari saat ini dengan slot waktu baru
            ScheduledTask adjustedTask = new ScheduledTask(scheduledTask.getTask(), nextAvailableTime, nextAvailableTime.plusHours(taskDuration));
            existingTasks.add(adjustedTask);

            systemSchedule.computeIfAbsent(scheduledDate, k -> new ArrayList<>()).add(adjustedTask);

            // Both lists are kept ordered by start time, so later gap searches and getTasksForDay
            // see them in time order.
            existingTasks.sort(Comparator.comparing(ScheduledTask::getStartTime));
            systemSchedule.get(scheduledDate).sort(Comparator.comparing(ScheduledTask::getStartTime));

            taskScheduled = true; // Tugas berhasil dijadwalkan untuk hari ini

            // Lanjutkan ke antrean berikutnya setelah tugas masuk jadwal pada hari ini
        }
    }

    /**
     * Splits each task into chunks, starting on its deadline's day and moving forward. For
     * example, a 10-hour task with 8 free hours on that day gets 8 hours there and 2 the next day.
     * getDeadline must be non-null.
     */
    private void distributeScheduledTasks(List<ScheduledTask> scheduledTasks) {
        Map<String, Map<LocalDate, Integer>> dailyUsage = new HashMap<>();

        for (ScheduledTask scheduledTask : scheduledTasks) {
            String creator = scheduledTask.getTask().getCreator();
            LocalDate day = scheduledTask.getTask().getDeadline().toLocalDate();
            int remainingDuration = scheduledTask.getDuration();

            dailyUsage.computeIfAbsent(creator, k -> new HashMap<>());

            while (remainingDuration > 0) {
                int usedHours = dailyUsage.get(creator).getOrDefault(day, 0);
                int availableHours = DAILY_USER_WORK_HOURS - usedHours;

                if (availableHours > 0) {
                    int hoursToSchedule = Math.min(remainingDuration, availableHours);
                    LocalTime startTime = findNextAvailableTimeSlot(
                            userSchedules.computeIfAbsent(creator, k -> new HashMap<>()),
                            day,
                            hoursToSchedule
                    );

                    // No gap fits this chunk, so the next day is tried without charging any hours
                    // to this one.
                    if (startTime == null) {
                        day = day.plusDays(1);
                        continue;
                    }

                    LocalTime endTime = startTime.plusHours(hoursToSchedule);
                    ScheduledTask partialTask = new ScheduledTask(scheduledTask.getTask(), startTime, endTime);

                    userSchedules.get(creator).computeIfAbsent(day, k -> new ArrayList<>()).add(partialTask);
                    systemSchedule.computeIfAbsent(day, k -> new ArrayList<>()).add(partialTask);

                    // Hours are charged only here, so remainingDuration shrinks only when a chunk
                    // is actually placed.
                    dailyUsage.get(creator).put(day, usedHours + hoursToSchedule);
                    remainingDuration -= hoursToSchedule;
                } else {
                    day = day.plusDays(1);
                }
            }
        }
    }

    // Implementation for LLF (Least Laxity First) Scheduling
    private List<ScheduledTask> scheduleByLLF(List<Task> tasks) {
        List<Task> remainingTasks = new ArrayList<>(tasks);
        List<ScheduledTask> scheduledTasks = new ArrayList<>();
        LocalTime currentTime = SYSTEM_START_TIME;

        while (!remainingTasks.isEmpty()) {
            // currentTime is reassigned in the loop, so the lambda needs this unchanging copy.
            LocalTime finalCurrentTime = currentTime; // Already final or effectively final
            Map<Task, Integer> laxityMap = remainingTasks.stream()
                    .collect(Collectors.toMap(
                            task -> task,
                            task -> calculateLaxity(task, finalCurrentTime)
                    ));

            Task leastLaxityTask = Collections.min(laxityMap.entrySet(), Map.Entry.comparingByValue()).getKey();

            LocalTime startTime = currentTime;
            LocalTime endTime = startTime.plusHours(leastLaxityTask.getDuration());
            scheduledTasks.add(new ScheduledTask(leastLaxityTask, startTime, endTime));
            // LocalTime wraps at midnight, so 22:00 plus 3 hours is 01:00.
            currentTime = endTime;
            remainingTasks.remove(leastLaxityTask);
        }

        return scheduledTasks;
    }

    /**
     * Slack in minutes between finishing now and the deadline, using time of day only, with dates
     * ignored. Worked example: clock 10:00, deadline 15:00, 3-hour task gives 300 - 180 = 120. A
     * task that has not arrived, or cannot finish in time, returns MAX_VALUE.
     */
    private int calculateLaxity(Task task, LocalTime currentTime) {
        LocalTime arrivalTime = task.getArrivalTime().toLocalTime();
        LocalTime deadline = task.getDeadline().toLocalTime();
        int remainingExecutionTime = task.getDuration();

        // Abaikan tugas yang belum tiba
        if (currentTime.isBefore(arrivalTime)) {
            return Integer.MAX_VALUE;
        }

        // Perhitungan laxity sederhana
        int effectiveStartMinutes = Math.max(
                (currentTime.getHour() * 60 + currentTime.getMinute()),
                (arrivalTime.getHour() * 60 + arrivalTime.getMinute())
        );
        int deadlineMinutes = (deadline.getHour() * 60 + deadline.getMinute());

        int timeToDeadline = deadlineMinutes - effectiveStartMinutes;

        if (timeToDeadline < remainingExecutionTime * 60) {
            return Integer.MAX_VALUE; // Pastikan cukup waktu untuk menyelesaikan tugas
        }

        return timeToDeadline - (remainingExecutionTime * 60); // Laxity dalam menit
    }

    /**
     * Non-preemptive: whenever the clock is free, the shortest task that has arrived runs to
     * completion. The list passed in is sorted in place.
     */
    private List<ScheduledTask> scheduleBySJN(List<Task> tasks) {
        // Sort the tasks by arrival time initially to simulate their arrival order
        tasks.sort(Comparator.comparing(Task::getArrivalTime, Comparator.nullsFirst(Comparator.naturalOrder())));

        List<ScheduledTask> scheduledTasks = new ArrayList<>();
        LocalTime currentTime = SYSTEM_START_TIME;

        // Tasks with equal durations leave the queue in no defined order.
        PriorityQueue<Task> availableTasks = new PriorityQueue<>(Comparator.comparing(Task::getDuration));

        int index = 0; // To track the position in the sorted task list
        while (!availableTasks.isEmpty() || index < tasks.size()) {

            // Add all tasks that have arrived by the currentTime to the priority queue
            while (index < tasks.size() && tasks.get(index).getArrivalTime().toLocalTime().isBefore(currentTime.plusSeconds(1))) {
                availableTasks.add(tasks.get(index));
                index++;
            }

            // If no tasks are available, jump ahead to the next task's arrival time
            if (availableTasks.isEmpty()) {
                // The queue is empty here, so the loop condition guarantees index < tasks.size().
                currentTime = tasks.get(index).getArrivalTime().toLocalTime();
                continue; // Continue to next iteration to process tasks that have just arrived
            }

            // Extract the shortest job from the priority queue
            Task task = availableTasks.poll();

            LocalTime startTime = currentTime;
            LocalTime endTime = startTime.plusHours(task.getDuration());
            scheduledTasks.add(new ScheduledTask(task, startTime, endTime));

            currentTime = endTime;
        }

        return scheduledTasks;
    }

    /**
     * Remaining hours are tracked per task, so tasks with the same title keep their own hours.
     */
    private List<ScheduledTask> scheduleByRR(List<Task> tasks, int timeQuantumHours) {
        // Daftar untuk menyimpan jadwal tugas
        List<ScheduledTask> scheduledTasks = new ArrayList<>();

        // Map untuk melacak durasi tersisa dari tiap tugas
        Map<Task, Integer> remainingDurations = new HashMap<>();

        // Antrean untuk menyimpan tugas yang sedang diproses dalam siklus Round Robin
        Queue<Task> activeQueue = new LinkedList<>();

        // Antrean untuk menyimpan tugas berdasarkan waktu kedatangan
        PriorityQueue<Task> pendingQueue = new PriorityQueue<>(Comparator.comparing(Task::getArrivalTime));
        pendingQueue.addAll(tasks);

        // Periksa apakah ada tugas yang tersedia
        if (pendingQueue.isEmpty()) {
            return scheduledTasks;
        }

        // Inisialisasi waktu saat ini berdasarkan waktu kedatangan pertama
        LocalDateTime currentDateTime = pendingQueue.peek().getArrivalTime();
        // The clock never starts before 09:00 on the first arrival's day.
        if (currentDateTime.toLocalTime().isBefore(SYSTEM_START_TIME)) {
            currentDateTime = LocalDateTime.of(currentDateTime.toLocalDate(), SYSTEM_START_TIME);
        }

        // Lanjutkan proses selama ada tugas di dalam antrean
        while (!pendingQueue.isEmpty() || !activeQueue.isEmpty()) {
            // Tambahkan tugas ke activeQueue jika waktu saat ini mencapai waktu kedatangannya
            while (!pendingQueue.isEmpty() &&
                    !pendingQueue.peek().getArrivalTime().minusMinutes(1).isAfter(currentDateTime)) {
                Task arrivedTask = pendingQueue.poll();
                activeQueue.offer(arrivedTask);
                remainingDurations.putIfAbsent(arrivedTask, arrivedTask.getDuration());
            }

            // Jika activeQueue tidak kosong, jadwalkan tugas berikutnya
            if (!activeQueue.isEmpty()) {
                Task currentTask = activeQueue.poll();
                int remainingDuration = remainingDurations.get(currentTask);
                int executionTime = Math.min(remainingDuration, timeQuantumHours);

                // Periksa jika waktu saat ini berada di luar waktu sistem
                LocalTime currentTime = currentDateTime.toLocalTime();
                if (currentTime.isBefore(SYSTEM_START_TIME)) {
                    currentDateTime = LocalDateTime.of(currentDateTime.toLocalDate(), SYSTEM_START_TIME);
                }

                // A slice ending after 23:59, or past midnight, is moved to the next day at the
                // start hour and requeued. withHour keeps the clock's minutes.
                if (currentDateTime.plusHours(executionTime).isAfter(currentDateTime.with(SYSTEM_END_TIME))) {
                    // Pindah ke waktu mulai hari berikutnya dan tempatkan kembali tugas di akhir antrean
                    currentDateTime = currentDateTime.plusDays(1).withHour(SYSTEM_START_TIME.getHour());
                    activeQueue.offer(currentTask);
                    continue;
                }

                // Penjadwalan dengan membuat ScheduledTask dan menyimpan ke dalam scheduledTasks
                ScheduledTask scheduledTask = new ScheduledTask(
                        currentTask,
                        currentDateTime.toLocalTime(),
                        currentDateTime.toLocalTime().plusHours(executionTime)
                );
                scheduledTasks.add(scheduledTask);

                // Update sisa durasi
                remainingDuration -= executionTime;
                remainingDurations.put(currentTask, remainingDuration);

                // Perbarui waktu dengan menambahkan waktu eksekusi
                currentDateTime = currentDateTime.plusHours(executionTime);

                // Tambahkan tugas yang tiba pada waktu saat ini ke activeQueue
                LocalDateTime finalCurrentDateTime = currentDateTime;
                // Tasks that arrived during the slice join the queue before the interrupted task
                // is requeued, so they run ahead of it.
                while (!pendingQueue.isEmpty() &&
                        !pendingQueue.peek().getArrivalTime().minusMinutes(1).isAfter(finalCurrentDateTime)) {
                    Task arrivedTask = pendingQueue.poll();
                    activeQueue.offer(arrivedTask);
                    remainingDurations.putIfAbsent(arrivedTask, arrivedTask.getDuration());
                }

                // Jika masih ada durasi tersisa, masukkan kembali tugas ke akhir activeQueue
                if (remainingDuration > 0) {
                    activeQueue.offer(currentTask);
                }

                // Periksa apakah total durasi tugas untuk hari tersebut mencapai batas harian (misal: 8 jam)
                int dailyHours = scheduledTasks.stream()
                        .filter(st -> st.getTask().getCreator().equals(currentTask.getCreator()))
                        .filter(st -> st.getStartTime().atDate(finalCurrentDateTime.toLocalDate()).equals(finalCurrentDateTime.toLocalDate()))
                        .mapToInt(st -> (int) Duration.between(st.getStartTime(), st.getEndTime()).toHours())
                        .sum();

                if (dailyHours >= DAILY_USER_WORK_HOURS) {
                    // Pindah ke waktu mulai hari berikutnya
                    currentDateTime = currentDateTime.plusDays(1).withHour(SYSTEM_START_TIME.getHour());
                }
            } else {
                // Jika activeQueue kosong dan pendingQueue masih memiliki tugas, lompat ke waktu kedatangan tugas berikutnya
                if (!pendingQueue.isEmpty()) {
                    // Idle: jump to the next arrival, clamped to 09:00 when it falls earlier on
                    // the same day.
                    LocalDateTime nextArrival = pendingQueue.peek().getArrivalTime();
                    if (nextArrival.toLocalDate().equals(currentDateTime.toLocalDate()) &&
                            nextArrival.toLocalTime().isBefore(SYSTEM_START_TIME)) {
                        currentDateTime = LocalDateTime.of(nextArrival.toLocalDate(), SYSTEM_START_TIME);
                    } else {
                        currentDateTime = nextArrival;
                    }
                } else {
                    break; // Kedua antrean kosong, hentikan proses
                }
            }
        }

        return scheduledTasks;
    }


    /**
     * First fit from 09:00 over the day's slots ordered by start. This sorts the stored list in
     * place. A gap must be strictly longer than needed: a 2-hour slot at 09:00 is rejected before
     * a task starting at 11:00. Returns null when the slot would not end before 23:59.
     */
    private LocalTime findNextAvailableTimeSlot(Map<LocalDate, List<ScheduledTask>> userSchedule, LocalDate day, int duration) {
        List<ScheduledTask> tasksForDay = userSchedule.getOrDefault(day, new ArrayList<>());
        tasksForDay.sort(Comparator.comparing(ScheduledTask::getStartTime));

        LocalTime currentTime = SYSTEM_START_TIME;
        for (ScheduledTask task : tasksForDay) {
            if (currentTime.plusHours(duration).isBefore(task.getStartTime())) {
                return currentTime;
            }
            currentTime = task.getEndTime();
        }

        return currentTime.plusHours(duration).isBefore(SYSTEM_END_TIME) ? currentTime : null;
    }

    /**
     * Overwrites schedule_output.txt in the working directory. An I/O failure is only logged and
     * scheduling still stands.
     */
    private void saveScheduleToFile() {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter("schedule_output.txt"))) {
            // Buat daftar untuk menyimpan semua scheduledTask, termasuk username
            List<ScheduledTaskWithUser> allScheduledTasks = new ArrayList<>();

            // Iterasi melalui userSchedules dan tambahkan semua ScheduledTask ke daftar sementara
            for (Map.Entry<String, Map<LocalDate, List<ScheduledTask>>> userEntry : userSchedules.entrySet()) {
                String username = userEntry.getKey();
                for (Map.Entry<LocalDate, List<ScheduledTask>> dateEntry : userEntry.getValue().entrySet()) {
                    LocalDate date = dateEntry.getKey();
                    for (ScheduledTask scheduledTask : dateEntry.getValue()) {
                        // Tambahkan data lengkap ke daftar sementara
                        allScheduledTasks.add(new ScheduledTaskWithUser(username, date, scheduledTask));
                    }
                }
            }

            // Sort daftar berdasarkan tanggal dan waktu mulai
            allScheduledTasks.sort(Comparator.comparing(ScheduledTaskWithUser::getDate)
                    .thenComparing(scheduledTask -> scheduledTask.getScheduledTask().getStartTime()));

            // Tulis data yang sudah diurutkan ke file
            for (ScheduledTaskWithUser taskWithUser : allScheduledTasks) {
                writer.write(String.format(
                        "Date: %s, User: %s, Task: %s [Start: %s, End: %s, Priority: %d, Duration: %dh]\n",
                        taskWithUser.getDate(),
                        taskWithUser.getUsername(),
                        taskWithUser.getScheduledTask().getTask().getTitle(),
                        taskWithUser.getScheduledTask().getStartTime(),
                        taskWithUser.getScheduledTask().getEndTime(),
                        taskWithUser.getScheduledTask().getTask().getPriority(),
                        taskWithUser.getScheduledTask().getTask().getDuration()
                ));
            }

            System.out.println("Schedule saved to schedule_output.txt");
        } catch (IOException e) {
            System.err.println("Error saving schedule to file: " + e.getMessage());
        }
    }

    // Triggers rescheduling after a task change
    public void onTaskChanged() {
        rescheduleAll();
    }

    /**
     * Returns the stored list, so changes to it change the schedule. Days with nothing scheduled
     * get an immutable empty list.
     */
    public List<ScheduledTask> getTasksForDay(LocalDate day) {
        return systemSchedule.getOrDefault(day, Collections.emptyList());
    }

    public void setCalendarView(CalendarView calendarView) {
        this.calendarView = calendarView;
    }
}
