package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dieses Objekt detektiert die per Konstruktor angegebene View, erzeugt dann 
 * dynamisch ein View-Objekt, welches das IXYWriterView-Interface implementiert.
 * Die Klasse implementiert die Referenz auf das Model.
 */
public class BasicETXYWriter {

	/** Logger für Ausgaben. */
	private static final Logger LOG = Logger.getLogger(BasicETXYWriter.class.getName());

    /** XYWriterModel Referenz.*/
    private XYWriterModel xyWriterModel;
    
    /** Interface, das auf einem View implementiert wird, was dann angezeigt wird.*/
    private IXYWriterView xyWriterView;

    
    /**
     * Konstruktor.
     */
    public BasicETXYWriter(IModelToETXYWriter _modelToETXYWriter, String _className, String _packageName){
        
        // Setzen des Models
        xyWriterModel = new XYWriterModel(_modelToETXYWriter);
        
        // The model has to exist before this call, because getView passes this.xyWriterModel to
        // the view constructor. Reversing the two lines would hand null to the view.
        xyWriterView = getView(_className, _packageName);
    }


    /**
     * Getter für das XYWriterModel.
     * @return xyWriterModel Referenz auf das XYWriterModel.
     */
    public XYWriterModel getXYWriterModel(){
        return this.xyWriterModel;
    }
    
    
    /**
     * Getter für die View, welches das XYWriterViewInterface implementiert
     * @return xyWriterView View, die von jeder View implementiert wird.
     */
    public IXYWriterView getXYWriterView(){
        return this.xyWriterView;
    }


	/**
	 * Only the model receives the device name. The view gets nothing from this call.
	 */
	public void setDeviceName(final String _deviceName) {
		this.xyWriterModel.setDeviceName(_deviceName);
	}
    
    
    /**
     * Methode, die ein Objekt vom Typ IXYWriterView zurückgibt, wenn dieses 
     * View-Objekt das IXYWriterView-Interface implementiert.
     * @param _className Name des Views, das über Reflection gebildet wird.
     * @param _packageName Name des Packeges mit der View-Klasse.
     * @return IXYWriterView-Objekt
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private IXYWriterView getView(String _className, String _packageName){
        
    	// Erzeugung einer Instanz über Java Reflection.
        if(_className != null && _packageName != null){
        	
            // This is the single constructor argument. The view class needs a public constructor
            // taking exactly one IXYWriterModel, since getConstructor finds only public
            // constructors.
            Object[] object = new Object[] {this.xyWriterModel};
            Object o = null;
            try {
                // The two names must join into a fully qualified class name. For example, package
                // "a.b" and class "MyView" give "a.b.MyView".
                String nameOfClass = _packageName + "." + _className;
                Class classDefinition = Class.forName(nameOfClass);
                Constructor constructor = classDefinition.getConstructor(new Class[]{IXYWriterModel.class });
                o = constructor.newInstance(object);
            } catch (ClassNotFoundException e) {
                System.out.println(e.toString());
                LOG.log(Level.SEVERE, "ClassNotFoundException in der BasicXYWriterEditor-Klasse");
            } catch (ClassCastException e) {
                System.out.println(e.toString());                
                LOG.log(Level.SEVERE, "ClassCastException in der BasicXYWriterEditor-Klasse");
            } catch (InstantiationException e) {
                System.out.println(e.toString());                
                LOG.log(Level.SEVERE, "InstantiationException in der BasicXYWriterEditor-Klasse");                
            } catch (IllegalAccessException e) {
                System.out.println(e.toString());                
                LOG.log(Level.SEVERE, "IllegalAccessException in der BasicXYWriterEditor-Klasse");                
            } catch (SecurityException e) {
                e.printStackTrace();                
                LOG.log(Level.SEVERE, "SecurityException in der BasicXYWriterEditor-Klasse");                
            } catch (NoSuchMethodException e) {
                e.printStackTrace();                
                LOG.log(Level.SEVERE, "NoSuchMethodException in der BasicXYWriterEditor-Klasse");                
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                LOG.log(Level.SEVERE, "IllegalArgumentException in der BasicXYWriterEditor-Klasse");
            } catch (InvocationTargetException e) {
                e.printStackTrace();                
                LOG.log(Level.SEVERE, "InvocationTargetException in der BasicXYWriterEditor-Klasse");
            }
            
            // After any caught failure, o is still null, so null is returned. Callers of
            // getXYWriterView must expect null.
            return (IXYWriterView) o;
            
        } else {
            // If either name is null, no class lookup happens and null is returned.
            LOG.log(Level.SEVERE, "In der BasicXYWriterEditor-Klasse wurde als View 0 zurückgegeben");
            return null;
        }
    }
    
}
