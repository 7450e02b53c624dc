package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.framework.device.view.IETDevice;

import javafx.collections.ListChangeListener;

/**
 * When devices are added or removed from the project, they are also added or removed in the
 * {@link TopologyRoot topology root} and the {@link TopologyPane topology pane} is rebuilt.
 */
public class TopologyProjectObserver implements ListChangeListener<IETDevice>{

    private final TopologyRoot m_topologyRoot;
    private TopologyPane m_topologyPane;

    public TopologyProjectObserver(TopologyRoot topologyRoot, TopologyPane topologyPane) {
        m_topologyRoot = topologyRoot;
        m_topologyPane = topologyPane;
    }

    @Override
    public void onChanged(ListChangeListener.Change<? extends IETDevice> change) {
        // next() must be called before each sub-change can be queried. Removals are handled
        // before additions within every sub-change.
        while(change.next()){
            if(change.wasRemoved()){
                for(IETDevice l_device : change.getRemoved()){
                    m_topologyRoot.remove(l_device);
                }
            }
            if(change.wasAdded()){
                for(IETDevice l_device : change.getAddedSubList()){
                    m_topologyRoot.add(l_device);
                }
            }
        }
        // The pane is rebuilt once after all sub-changes, even when a change neither added nor
        // removed a device.
        m_topologyPane.rebuildTopology();
    }
}
