// Stand-in for ActivityMaster's enterprise service (not served here): gives back the enterprise of the name asked for.
package com.guicedee.activitymaster.fsdm.client.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;

public class EnterpriseService implements IEnterpriseService<EnterpriseService>
{
	@Override
	public Uni<Enterprise> getEnterprise(Mutiny.Session session, String name)
	{
		return Uni.createFrom()
		          .item(new Enterprise(name));
	}
}
