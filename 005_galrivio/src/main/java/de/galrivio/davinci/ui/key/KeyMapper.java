/*
 * Routes key presses from JavaFX nodes to per-key actions: registerNode attaches this single
 * handler to a node, setAction binds a key code to an action, and handle runs the bound action,
 * with one map shared by all registered nodes.
 */
package de.galrivio.davinci.ui.key;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class KeyMapper implements EventHandler<KeyEvent>{
    
    private Map<KeyCode, Consumer<KeyEvent>> _actionMap = new HashMap<KeyCode, Consumer<KeyEvent>>();
    
    public KeyMapper(){
        //No initializationNedded
    }
    
    public void registerNode(final Node node){
        node.addEventHandler(KeyEvent.KEY_PRESSED, this);
    }
    
    public void deregisterNode(final Node node){
        node.removeEventHandler(KeyEvent.KEY_PRESSED, this);
    }

    @Override
    public void handle(KeyEvent event) {
       final Consumer<KeyEvent> consumer = _actionMap.get(event.getCode());
       if(consumer != null){
           consumer.accept(event);
           // Consumed only after a bound action runs, so unmapped keys keep propagating to other
           // handlers.
           event.consume();
       }
       
    }
    
    public void setAction(final KeyCode code, final Consumer<KeyEvent> consumer){
        // A second call for the same key replaces its earlier action.
        _actionMap.put(code, consumer);
    }

}
