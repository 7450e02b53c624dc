package de.galrivio.sopas.et.rest.adapter.internal.auth;

import de.galrivio.sopas.et.rest.adapter.api.IAuthenticator;
import de.galrivio.sopas.et.rest.adapter.api.IClient;
import de.galrivio.sopas.et.rest.adapter.api.IClientMediator;
import de.galrivio.sopas.et.rest.adapter.api.ITarget;
import de.galrivio.sopas.et.rest.adapter.api.Status;
import de.galrivio.sopas.et.rest.adapter.api.UserLevel;
import de.galrivio.sopas.et.rest.adapter.api.exceptions.AuthenticationFailedException;
import de.galrivio.sopas.et.rest.adapter.internal.seti.ClientMediator;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.SetChangeListener;

/**
 * Authenticator implementation.
 * 
 * Authenticates a user against a target. Keeps the current user to broadcast this information to
 * new clients. 
 */
public class Authenticator implements IAuthenticator
{
	private static final Logger LOG = Logger.getLogger(Authenticator.class.getName());
	private final IClientMediator m_clientMediator;
	private final SetChangeListener<IClient> m_clientsChangedListener;
	/**
	 * Holds the last accepted password for each level, with null stored as "". It is never cleared,
	 * so relogin, target changes and new clients reuse it.
	 */
	private final Map<UserLevel, String> m_passwordStorage;
	private UserLevel m_currentUserLevel = UserLevel.RUN;
	private IAuthenticationTarget m_target;
	
	
	/**
	 * Create a new instance of Authenticator, without a target.
	 * 
	 * @param clientMediator The {@link IClientMediator} to be used. Must not be <code>null</code>.
	 */
	public Authenticator(IClientMediator clientMediator)
	{
		this(clientMediator, null);
	}

	/**
	 * Create a new instance of Authenticator.
	 * 
	 * @param clientMediator The {@link IClientMediator} to be used. Must not be <code>null</code>.
	 * @param target The authentication target, may be <code>null</code>.
	 */
	public Authenticator(IClientMediator clientMediator, IAuthenticationTarget target)
	{
		m_clientMediator = Objects.requireNonNull(clientMediator, "clientMediator is null");
		m_target = target;
		m_clientsChangedListener = this::handleClientsChanged;
		// Registered for the lifetime of this instance and never removed.
		m_clientMediator.getClientsUnmodifiable().addListener(m_clientsChangedListener);
		m_passwordStorage = new HashMap<>();
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.et.rest.adapter.api.IAuthenticator#relogin(de.galrivio.sopas.et.rest.adapter.api.UserLevel)
	 */
	@Override
	public boolean relogin(UserLevel userlevel)
	{
		// With no stored password this passes null, which login turns into "".
		return login(userlevel, m_passwordStorage.getOrDefault(userlevel, null));
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.et.rest.adapter.api.IAuthenticator#login(de.galrivio.sopas.et.rest.adapter.api.UserLevel, java.lang.String)
	 */
	@Override
	public boolean login(UserLevel userlevel, String password)
	{
		// The password is stored only once the login is accepted. A null level throws.
		Objects.requireNonNull(userlevel);
		String l_password = Optional.ofNullable(password).orElse("");
		// Without a target every level is accepted, but clients are not told about the new level.
		if (m_target == null)
		{
			m_passwordStorage.put(userlevel, l_password);
			setCurrentUserLevel(userlevel);
			return true;
		}

		Status l_loginResult = m_target.login(userlevel, l_password);
		if (l_loginResult == Status.OK)
		{
			m_passwordStorage.put(userlevel, l_password);
			setCurrentUserLevel(userlevel);
			// Clients are told only after the target has accepted the login.
			m_clientMediator.login(userlevel, m_passwordStorage.get(userlevel));
			return true;
		}
		// On failure the current level stays as it was.
		LOG.log(Level.FINE, "Authentication failed: "+l_loginResult.toString());
		return false;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.et.rest.adapter.api.IAuthenticator#logout()
	 */
	@Override
	public void logout()
	{
		// The target's logout status is ignored; the level is reset to RUN and clients are told
		// even when there is no target.
		Optional.ofNullable(m_target).ifPresent(target -> target.logout());
		setCurrentUserLevel(UserLevel.RUN);
		m_clientMediator.login(getCurrentUserLevel(), "");
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.et.rest.adapter.api.IAuthenticator#getCurrentUserLevel()
	 */
	@Override
	public UserLevel getCurrentUserLevel()
	{
		return m_currentUserLevel;
	}

	private void setCurrentUserLevel(UserLevel value)
	{
		// A null value is treated as RUN.
		m_currentUserLevel = Optional.ofNullable(value).orElse(UserLevel.RUN);
	}

	/**
	 * Sets the target to authenticate with.
	 * @param target The target to set, may be <code>null</code> to remove authentication.
	 * @throws AuthenticationFailedException in case the current {@link Authenticator}'s {@link UserLevel} and password is rejected by
	 * the new target. In this case, the now invalid level will be kept and the target will be set to currently be unauthenticated.
	 */
	public void setTarget(ITarget target) throws AuthenticationFailedException
	{
		if (target != null)
		{
			// Goes through the other overload so that an active login is repeated against the new
			// target.
			setTarget(new IAuthenticationTarget()
			{

				@Override
				public Status logout()
				{
					return target.logout();
				}

				@Override
				public Status login(UserLevel level, String password)
				{
					return target.login(level, password);
				}
			});
		}
		else
		{
			// Same effect as clearTarget: no re-login, and the level is kept.
			m_target = null;
		}
	}

	/**
	 * Sets the authentication target to authenticate with.
	 * @param target The target to set, may be <code>null</code> to remove authentication.
	 * @throws AuthenticationFailedException in case the current {@link Authenticator}'s {@link UserLevel} and password is rejected by
	 * the new target. In this case, the now invalid level will be kept and the target will be set to currently be unauthenticated.
	 */
	public void setTarget(IAuthenticationTarget target) throws AuthenticationFailedException
	{
		m_target = target;
		// Relies on enum order: only levels declared after RUN count as logged in. On rejection
		// the new target stays set and the level is kept.
		if (m_target != null && m_currentUserLevel.compareTo(UserLevel.RUN) > 0)
		{
			// Authentication was on and target has changed
			if (!login(m_currentUserLevel, m_passwordStorage.get(m_currentUserLevel)))
			{
				// Authentication failed. Keep last authentication status.
				throw new AuthenticationFailedException();
			}
		}
	}

	/**
	 * Removes authentication. Keeps the last {@link UserLevel} but doesn't authenticate with any target anymore.
	 * The target is removed until {@link #setTarget(IAuthenticationTarget)} is called again.
	 */
	public void clearTarget()
	{
		m_target = null;
	}

	private void handleClientsChanged(SetChangeListener.Change<? extends IClient> change)
	{
		// Just send the last level. Nothing to check there
		if (change.wasAdded()
				&& m_currentUserLevel.compareTo(UserLevel.RUN) > 0)
		{
			// Nothing is sent while at RUN, and removed clients are ignored. Each new client gets
			// the current level and its stored password.
			Optional.ofNullable(change.getElementAdded())
			.ifPresent(client -> new ClientMediator(client).login(m_currentUserLevel,
					m_passwordStorage.get(m_currentUserLevel)));
		}
	}
}
