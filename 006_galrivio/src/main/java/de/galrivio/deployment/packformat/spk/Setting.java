/*
 * A name with two entry collections, config and processings. Constructors create an empty
 * collection for each one not given and use the given ones directly.
 */
package de.galrivio.deployment.packformat.spk;

public class Setting
{
	public Setting(String name)
	{
		this(name, new Entries(), new Entries());
	}

	public Setting(String name, Entries config)
	{
		this(name, config, new Entries());
	}

	public Setting(String name, Entries config, Entries processings)
	{
		_name = name;
		_config = config;
		_processings = processings;
	}

	public Entries getConfigs()
	{
		return _config;
	}

	public Entries getProcessings()
	{
		return _processings;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name=name;
	}

	/**
	 * Merges another setting over this one: its name replaces this name, and its config and, when
	 * present, its processings overwrite matching keys while other keys stay.
	 */
	public void insertAll(Setting setting)
	{
		_name = setting.getName();
		_config.overwrite(setting.getConfigs());
		if(setting.getProcessings()!=null){
			_processings.overwrite(setting.getProcessings());
		}
	}
	private Entries _processings;
	private Entries _config;
	private String _name;
}
