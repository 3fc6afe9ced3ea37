// Stand-in for ActivityMaster's IEnterpriseService (not served here): looks up the enterprise the program runs under, by name.
package com.guicedee.activitymaster.fsdm.client.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;

public interface IEnterpriseService<J extends IEnterpriseService<J>>
{
	Uni<Enterprise> getEnterprise(Mutiny.Session session, String name);

	/**
	 * The enterprise, known by its name.
	 */
	record Enterprise(String name)
	{
	}
}
