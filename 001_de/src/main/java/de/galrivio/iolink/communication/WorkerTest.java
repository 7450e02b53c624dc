/*
 * Small Swing window for trying out how a worker thread is started and then stopped by
 * interruption. Start disables itself and launches a daemon thread that prints 0 to 9 in a cycle
 * until it is interrupted. Stop interrupts that thread and waits for it on the event thread, and
 * the worker re-enables Start through EventQueue.invokeLater before it ends.
 */
package de.galrivio.iolink.communication;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

public class WorkerTest extends JFrame {

    private JButton m_startButton;
    private JButton m_stopButton;
    private Thread  m_worker;

    public WorkerTest() {
        super("Worker Test");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        m_startButton = new JButton("Start");
        m_stopButton  = new JButton("Stop");
        setLayout(new BorderLayout());
        add(m_startButton, BorderLayout.NORTH);
        add(m_stopButton, BorderLayout.SOUTH);

        m_startButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                startWorker();
            }
        });

        m_stopButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                stopWorker();
            }
        });

        pack();
        setLocationRelativeTo(null);
    }

    protected void startWorker() {
        m_startButton.setEnabled(false);
        m_worker = new Thread("Worker") {

            public void run() {
                int i = 0;
                System.out.println("Worker running.");
                // Thread.interrupted clears the flag as it tests it, so the loop ends on the first
                // interrupt it sees.
                while (!Thread.interrupted()) {
                    System.out.println(i);
                    Thread.yield();
                    // The counter wraps: 9 + 1 gives 0.
                    i = (i + 1) % 10;
                }
                // Queued to the event thread because Swing components must be changed there; it
                // runs after stopWorker's join has returned.
                EventQueue.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        m_startButton.setEnabled(true);
                    }
                });
                System.out.println("Worker stopped.");
            };
        };
        // Daemon, so closing the window does not leave the JVM running.
        m_worker.setDaemon(true);
        m_worker.start();
    }

    protected void stopWorker() {
        try {
            m_worker.interrupt();
            // Blocks the event thread until the worker ends; the worker only queues work with
            // invokeLater and never waits on the event thread.
            m_worker.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new WorkerTest().setVisible(true);
            }
        });
    }
}
